/*
 * Represents one menu entry: a name, command, category, score, depth and action, icon and page
 * values, flags, two context-menu indexes, and links to a parent and a child list. The tree links
 * are plain references set by setParent and setChildren; nothing here checks that a child's parent
 * lists it. writeToParcel and the private parcel constructor share one field order. The
 * package-private overload with an unused byte gives other classes in the package access to that
 * constructor.
 */
package incendo.vectir.androidclient.profiles.controls;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Menu entry that can nest through parent and children. Only name, command, category, score, depth
 * and action travel through a parcel.
 */
public class ProfileMenuItem implements Parcelable {
   public static final Parcelable.Creator CREATOR = new ProfileMenuItemCreator();
   private String name;
   private int command;
   private int category;
   /**
    * score and depth start at 0 explicitly, matching the default.
    */
   private int score = 0;
   private int depth = 0;
   private int action;
   private Parcelable parcelableData;
   private int iconIndex;
   private int selectedIconIndex;
   private int pageIndex;
   private int flags;
   /**
    * Not parcelled, so an unparceled item has no parent and no children, and any nesting must be
    * rebuilt.
    */
   private ProfileMenuItem parent;
   private ArrayList children;
   /**
    * Starts false and also comes back false after unparceling.
    */
   private boolean visible = false;
   private int pageCount;
   private int contextMenuIndex;
   private int childContextMenuIndex;
   private int headerFlags;

   /**
    * contextMenuIndex and childContextMenuIndex start at -1 only here. The parcel constructor
    * leaves them at 0.
    */
   public ProfileMenuItem() {
      this.contextMenuIndex = -1;
      this.childContextMenuIndex = -1;
   }

   /**
    * Reads the six values in the order writeToParcel writes them. parent, children,
    * parcelableData, pageIndex, flags, selectedIconIndex, pageCount, headerFlags and visibility are not restored.
    */
   private ProfileMenuItem(Parcel in) {
      this.name = in.readString();
      this.command = in.readInt();
      this.category = in.readInt();
      this.score = in.readInt();
      this.depth = in.readInt();
      this.action = in.readInt();
   }

   ProfileMenuItem(Parcel in, byte unused) {
      this(in);
   }

   public final String getName() {
      return this.name;
   }

   public final void setCommand(int value) {
      this.command = value;
   }

   public final void setParcelableData(Parcelable value) {
      this.parcelableData = value;
   }

   public final void setParent(ProfileMenuItem value) {
      this.parent = value;
   }

   public final void setName(String value) {
      this.name = value;
   }

   public final void setChildren(ArrayList value) {
      this.children = value;
   }

   public final void setVisible(boolean value) {
      this.visible = value;
   }

   public final int getCommand() {
      return this.command;
   }

   public final void setCategory(int value) {
      this.category = value;
   }

   public final int getScore() {
      return this.score;
   }

   public final void setAction(int value) {
      this.action = value;
   }

   public final int getDepth() {
      return this.depth;
   }

   public final void setIconIndex(int value) {
      this.iconIndex = value;
   }

   public final int getCategory() {
      return this.category;
   }

   public final void setSelectedIconIndex(int value) {
      this.selectedIconIndex = value;
   }

   public final int getAction() {
      return this.action;
   }

   public final void setFlags(int value) {
      this.flags = value;
   }

   /**
    * Returns null until setChildren runs, unlike ProfileMenu.getItems, which creates an empty
    * list.
    */
   public final ArrayList getChildren() {
      return this.children;
   }

   public final void setPageIndex(int value) {
      this.pageIndex = value;
   }

   public final ProfileMenuItem getParent() {
      return this.parent;
   }

   public final void setPageCount(int value) {
      this.pageCount = value;
   }

   public final void setContextMenuIndex(int value) {
      this.contextMenuIndex = value;
   }

   public final boolean isVisible() {
      return this.visible;
   }

   public final int getIconIndex() {
      return this.iconIndex;
   }

   public final void setChildContextMenuIndex(int value) {
      this.childContextMenuIndex = value;
   }

   public final int getSelectedIconIndex() {
      return this.selectedIconIndex;
   }

   public final void setHeaderFlags(int value) {
      this.headerFlags = value;
   }

   public final int getFlags() {
      return this.flags;
   }

   public final int getPageIndex() {
      return this.pageIndex;
   }

   public final int getPageCount() {
      return this.pageCount;
   }

   public final int getContextMenuIndex() {
      return this.contextMenuIndex;
   }

   public final int getChildContextMenuIndex() {
      return this.childContextMenuIndex;
   }

   public final int getHeaderFlags() {
      return this.headerFlags;
   }

   public final Parcelable getParcelableData() {
      return this.parcelableData;
   }

   /**
    * Forgets the saved list state and the paging.
    */
   public final void resetState() {
      // name, command, parent, children, flags and the icon values are left untouched.
      this.parcelableData = null;
      this.pageIndex = 0;
      this.pageCount = 0;
   }

   @Override
   public int describeContents() {
      // Only a string and ints are written and no file descriptors, so 0.
      return 0;
   }

   @Override
   public void writeToParcel(Parcel out, int flags) {
      // Six values in the order the parcel constructor reads them; a new parcelled field must be
      // added to both at the same position.
      out.writeString(this.name);
      out.writeInt(this.command);
      out.writeInt(this.category);
      out.writeInt(this.score);
      out.writeInt(this.depth);
      out.writeInt(this.action);
   }
}
