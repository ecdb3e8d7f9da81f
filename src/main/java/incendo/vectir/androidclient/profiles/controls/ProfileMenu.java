/*
 * Describes a menu's look, items, selection, paging and context menus, and moves between
 * components as a Parcelable. writeToParcel writes three strings, fourteen ints, then the string
 * items and the path, each as a count followed by strings. The private constructor, reached
 * through ProfileMenuCreator, reads them back in the same order, so any change on one side must be
 * mirrored or every later value shifts. The item, context-menu and string-item getters create
 * their lists on first use. setFileBrowser and setLocked both write the locked flag, so whichever
 * runs last decides it.
 */
package incendo.vectir.androidclient.profiles.controls;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Menu description handed between components as a Parcelable. Only name, description, hint, the
 * fourteen int values from commandId to contextType, stringItems and path are written to a
 * parcel. Every other field comes back at its Java default (null, 0 or false) after unparceling.
 */
public class ProfileMenu implements Parcelable {
   /**
    * Parcel finds this public static field by the name CREATOR to rebuild instances;
    * ProfileMenuCreator does the reading.
    */
   public static final Parcelable.Creator CREATOR = new ProfileMenuCreator();
   private String name;
   private String description;
   private String subtitle;
   private String hint;
   public ArrayList entries;
   private ProfileMenuItem currentItem;
   private int commandId;
   private int height;
   private int cornerRadius;
   private int menuType;
   private int selectedIndex;
   private int selectedTop;
   private int backgroundColor;
   private int selectedBackgroundColor;
   private int textColor;
   private int selectedTextColor;
   private int titleBackgroundColor;
   private int titleTextColor;
   private int fontSize;
   private int boldStyle;
   private int italicStyle;
   private int contextType;
   private Typeface typeface;
   private ArrayList items;
   private ArrayList savedItems;
   private ArrayList contextMenus;
   /**
    * A raw list whose element types are not checked. writeToParcel casts each element to String.
    */
   private ArrayList stringItems;
   /**
    * Opaque value held for callers; writeToParcel does not write it.
    */
   private Parcelable parcelableData;
   private boolean locked;
   private boolean enabled;
   /**
    * The public constructor sets this to -1.
    */
   private int contextMenuIndex;
   private ProfileMenuItem searchItem;
   private int imageCount;
   private int pageIndex;
   private int pageCount;
   private boolean fileBrowser;
   private boolean expanded;
   private int headerFlags;
   private String[] path;

   /**
    * path starts as an empty array rather than null because writeToParcel reads its length.
    */
   public ProfileMenu() {
      // selectedIndex and selectedTop restate the default 0.
      this.selectedIndex = 0;
      this.selectedTop = 0;
      this.path = new String[0];
      this.contextMenuIndex = -1;
   }

   /**
    * Reads strictly in writeToParcel's order. contextMenuIndex is not assigned here, so an
    * unparceled menu reports 0 rather than the -1 the public constructor gives.
    */
   private ProfileMenu(Parcel in) {
      this.selectedIndex = 0;
      this.selectedTop = 0;
      this.path = new String[0];
      this.name = in.readString();
      this.description = in.readString();
      this.hint = in.readString();
      this.commandId = in.readInt();
      this.height = in.readInt();
      this.cornerRadius = in.readInt();
      this.menuType = in.readInt();
      this.selectedIndex = in.readInt();
      this.selectedTop = in.readInt();
      this.backgroundColor = in.readInt();
      this.selectedBackgroundColor = in.readInt();
      this.textColor = in.readInt();
      this.selectedTextColor = in.readInt();
      this.fontSize = in.readInt();
      this.boldStyle = in.readInt();
      this.italicStyle = in.readInt();
      this.contextType = in.readInt();
      // A count followed by that many strings, so a count of 3 reads three strings. A fresh list
      // replaces the field, so the result shares no list with the sender.
      int size = in.readInt();
      this.stringItems = new ArrayList();

      int position;
      for(position = 0; position < size; ++position) {
         this.stringItems.add(in.readString());
      }

      size = in.readInt();
      // A count of 0 yields an empty array, which keeps path non-null for a later writeToParcel.
      this.path = new String[size];

      for(position = 0; position < size; ++position) {
         this.path[position] = in.readString();
      }

   }

   /**
    * The unused byte only marks this package-private overload, which lets ProfileMenuCreator reach
    * the private parcel constructor.
    */
   ProfileMenu(Parcel in, byte unused) {
      this(in);
   }

   public final int getHeaderFlags() {
      return this.headerFlags;
   }

   public final ProfileMenuItem getSearchItem() {
      return this.searchItem;
   }

   public final boolean isLocked() {
      return this.locked;
   }

   public final boolean isExpanded() {
      return this.expanded;
   }

   public final String getName() {
      return this.name;
   }

   public final void setCommandId(int value) {
      this.commandId = value;
   }

   public final void setTypeface(Typeface value) {
      this.typeface = value;
   }

   public final void setParcelableData(Parcelable value) {
      this.parcelableData = value;
   }

   public final void setCurrentItem(ProfileMenuItem value) {
      this.currentItem = value;
   }

   public final void setName(String value) {
      this.name = value;
   }

   /**
    * Stores the caller's list itself, so later changes to that list show through getItems.
    */
   public final void setItems(ArrayList value) {
      this.items = value;
   }

   public final void setFileBrowser(boolean value) {
      this.fileBrowser = value;
      // a file-browser menu is never locked, a plain one always is
      this.locked = !this.fileBrowser;
   }

   /**
    * A null array is stored as is, and writeToParcel then throws NullPointerException when it
    * reads the length.
    */
   public final void setPath(String[] value) {
      this.path = value;
   }

   public final String getHint() {
      return this.hint;
   }

   public final void setHeight(int value) {
      this.height = value;
   }

   public final void setSearchItem(ProfileMenuItem value) {
      this.searchItem = value;
   }

   public final void setDescription(String value) {
      this.description = value;
   }

   public final void setSavedItems(ArrayList value) {
      this.savedItems = value;
   }

   /**
    * enabled starts false; only this setter changes it.
    */
   public final void setEnabled(boolean value) {
      this.enabled = value;
   }

   /**
    * Never returns null: the first call creates an empty list and keeps it. getSavedItems has no
    * such guard and returns null until set.
    */
   public final ArrayList getItems() {
      if(this.items == null) {
         this.items = new ArrayList();
      }

      return this.items;
   }

   public final void setCornerRadius(int value) {
      this.cornerRadius = value;
   }

   public final void setContextMenus(ArrayList value) {
      this.contextMenus = value;
   }

   public final void setHint(String value) {
      this.hint = value;
   }

   /**
    * Overrides the locked value that setFileBrowser last derived.
    */
   public final void setLocked(boolean value) {
      this.locked = value;
   }

   public final ArrayList getSavedItems() {
      return this.savedItems;
   }

   public final void setStringItems(ArrayList value) {
      this.stringItems = value;
   }

   public final void setSubtitle(String value) {
      this.subtitle = value;
   }

   public final void setExpanded(boolean value) {
      this.expanded = value;
   }

   public final void setMenuType(int value) {
      this.menuType = value;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   public final int getCommandId() {
      return this.commandId;
   }

   public final void setSelectedIndex(int value) {
      this.selectedIndex = value;
   }

   public final int getMenuType() {
      return this.menuType;
   }

   public final void setSelectedTop(int value) {
      this.selectedTop = value;
   }

   public final int getBackgroundColor() {
      return this.backgroundColor;
   }

   public final void setBackgroundColor(int value) {
      this.backgroundColor = value;
   }

   public final int getSelectedBackgroundColor() {
      return this.selectedBackgroundColor;
   }

   public final void setSelectedBackgroundColor(int value) {
      this.selectedBackgroundColor = value;
   }

   public final int getTextColor() {
      return this.textColor;
   }

   public final void setTextColor(int value) {
      this.textColor = value;
   }

   public final int getSelectedTextColor() {
      return this.selectedTextColor;
   }

   public final void setSelectedTextColor(int value) {
      this.selectedTextColor = value;
   }

   public final int getTitleBackgroundColor() {
      return this.titleBackgroundColor;
   }

   public final void setTitleBackgroundColor(int value) {
      this.titleBackgroundColor = value;
   }

   public final int getTitleTextColor() {
      return this.titleTextColor;
   }

   public final void setTitleTextColor(int value) {
      this.titleTextColor = value;
   }

   public final Typeface getTypeface() {
      return this.typeface;
   }

   public final void setFontSize(int value) {
      this.fontSize = value;
   }

   public final int getFontSize() {
      return this.fontSize;
   }

   public final void setItalicStyle(int value) {
      this.italicStyle = value;
   }

   /**
    * Same lazy creation as getItems, so callers can add to the result directly.
    */
   public final ArrayList<ProfileMenu> getContextMenus() {
      if(this.contextMenus == null) {
         this.contextMenus = new ArrayList();
      }

      return this.contextMenus;
   }

   public final void setBoldStyle(int value) {
      this.boldStyle = value;
   }

   public final void setContextType(int value) {
      this.contextType = value;
   }

   public final String[] getPath() {
      return this.path;
   }

   /**
    * Created lazily like getItems. writeToParcel calls this, so an unset list is written as a
    * count of 0.
    */
   public final ArrayList getStringItems() {
      if(this.stringItems == null) {
         this.stringItems = new ArrayList();
      }

      return this.stringItems;
   }

   public final void setImageCount(int value) {
      this.imageCount = value;
   }

   public final int getContextType() {
      return this.contextType;
   }

   /**
    * Page values are stored unchecked; nothing keeps pageIndex below pageCount.
    */
   public final void setPageCount(int value) {
      this.pageCount = value;
   }

   public final ProfileMenuItem getCurrentItem() {
      return this.currentItem;
   }

   public final void setPageIndex(int value) {
      this.pageIndex = value;
   }

   public final int getImageCount() {
      return this.imageCount;
   }

   public final void setContextMenuIndex(int value) {
      this.contextMenuIndex = value;
   }

   public final Parcelable getParcelableData() {
      return this.parcelableData;
   }

   public final void setHeaderFlags(int value) {
      this.headerFlags = value;
   }

   public final int getPageCount() {
      return this.pageCount;
   }

   public final int getPageIndex() {
      return this.pageIndex;
   }

   @Override
   public void writeToParcel(Parcel out, int flags) {
      out.writeString(this.name);
      out.writeString(this.description);
      out.writeString(this.hint);
      // These fourteen ints line up one-to-one with the reads in the parcel constructor;
      // titleBackgroundColor and titleTextColor are not among them.
      out.writeInt(this.commandId);
      out.writeInt(this.height);
      out.writeInt(this.cornerRadius);
      out.writeInt(this.menuType);
      out.writeInt(this.selectedIndex);
      out.writeInt(this.selectedTop);
      out.writeInt(this.backgroundColor);
      out.writeInt(this.selectedBackgroundColor);
      out.writeInt(this.textColor);
      out.writeInt(this.selectedTextColor);
      out.writeInt(this.fontSize);
      out.writeInt(this.boldStyle);
      out.writeInt(this.italicStyle);
      out.writeInt(this.contextType);
      // Going through getStringItems replaces a null list with an empty one, so the loop below can
      // read the field directly.
      int size = this.getStringItems().size();
      out.writeInt(size);

      int position;
      for(position = 0; position < size; ++position) {
         // A non-String element throws ClassCastException here, and a null element is written as a
         // null string.
         out.writeString((String)this.stringItems.get(position));
      }

      // The constructor reads this count back as the array length, e.g. a path of two names writes 2
      // followed by two strings.
      size = this.path.length;
      out.writeInt(size);

      for(position = 0; position < size; ++position) {
         out.writeString(this.path[position]);
      }

   }

   public final boolean isFileBrowser() {
      return this.fileBrowser;
   }

   public final boolean isEnabled() {
      return this.enabled;
   }

   public final int getContextMenuIndex() {
      return this.contextMenuIndex;
   }
}
