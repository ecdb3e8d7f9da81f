/*
 * Decodes a binary profile stream into controls, dialogs and menus, and also holds helpers that
 * pick context menus, build help text and find buttons. The stream is a char array in which each
 * char carries one byte value, as the cast to byte in readString and the 8-bit shifts show.
 * readControls and readMenuArray each take a record count from index 4 and read marker-tagged
 * records from index 5, moving a local offset forward field by field. readMenuArray passes item
 * lists to readItemDetails and context menus to readMenus, which uses readStringList. Every string
 * is decoded by readString, either after an inline zero-terminator scan capped at 4096 chars or
 * through readNullTerminated and utf8Length, and readers stop at the first marker or bound that
 * fails.
 */
package incendo.vectir.androidclient.profiles.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;

import incendo.vectir.androidclient.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Every member is static and all state lives in locals or in the lists and objects passed in, so
 * separate calls share nothing.
 */
public final class ProfileMenuParser {

    // READ PROFILE

    public static void readControls(char[] streamData, ArrayList<ControlElement> formitems,
            ArrayList<DialogControl> dialogitems, boolean newversion, boolean extendedSize,
            boolean touchscreen, Context applicationContext) {
        // Reads up to numControls records. Each record is 'S', a type marker, a zero-terminated
        // name, five 16-bit fields (left, top, width, height, border width), border and background
        // colors, then type-specific fields and a trailing element. Each control is added to its
        // list before its fields are read. Any early return therefore leaves the last control in
        // the list only partly filled.
        int offset = 5;
        int numControls = streamData[4];

        for (int i = 0; i < numControls; i++) {

            // An element other than 'S' is skipped but still uses up one of the numControls
            // records, and the next iteration tests the following element as a record start.
            if ((streamData[offset++] == 'S')) {
                char nextByte = streamData[offset++];

                ControlElement control = null;
                // '`' text box, 'a' progress bar, 'd' button, 'e' image box and 'f' touch pad go
                // to formitems. 'b', 'c' and 'g' become DialogControl with index 0, 1 and 2 and go
                // only to dialogitems.
                switch (nextByte) {
                    case '`':
                        control = new TextBoxControl();
                        formitems.add(control);
                        break;

                    case 'a':
                        control = new ProgressBarControl();
                        formitems.add(control);
                        break;

                    case 'b':
                        control = new DialogControl(0);
                        dialogitems.add((DialogControl) control);
                        break;

                    case 'c':
                        control = new DialogControl(1);
                        dialogitems.add((DialogControl) control);
                        break;

                    case 'd':
                        control = new ButtonControl();
                        formitems.add(control);
                        break;

                    case 'e':
                        control = new ImageBoxControl();
                        formitems.add(control);
                        break;

                    case 'f':
                        control = new TouchPadControl();
                        formitems.add(control);
                        break;

                    case 'g':
                        control = new DialogControl(2);
                        dialogitems.add((DialogControl) control);
                        break;

                    default:
                        // An unknown control's length is unknown too, so reading stops here.
                        return;
                }

                control.initialize(applicationContext);

                // Only touch pads receive the touchscreen flag, and only after initialize has run.
                if (nextByte == 'f') ((TouchPadControl) control).setUseScreenBounds(touchscreen);

                int progend = 0;
                int startOffset = offset;
                int endOffset = offset;
                // Scans for the name's zero terminator, stopping at the buffer end or after 4096
                // chars; progend counts the chars scanned.
                while (endOffset < streamData.length && streamData[endOffset] != 0 && progend < 4096) {
                    endOffset++;
                    progend++;
                }

                // Both limits holding means a terminator was found in range; otherwise control
                // skips to the return below and no further fields or records are read.
                if (progend < 4096 && endOffset < streamData.length) {

                    control.setName(readString(streamData, endOffset, startOffset));

                    // readString took the end index first, so the name excludes the terminator,
                    // and offset now steps one past it.
                    offset = endOffset + 1;

                    // Each 16-bit field is two elements, high first. Java evaluates the left
                    // operand first, so the two offset++ reads happen in order. For example, 0x01
                    // and 0x90 give (1 << 8) | 144 = 400.
                    control.setLeft((streamData[offset++] << 8) | streamData[offset++]);
                    control.setTop((streamData[offset++] << 8) | (streamData[offset++]));

                    control.setWidth((streamData[offset++] << 8) | streamData[offset++]);
                    control.setHeight((streamData[offset++] << 8) | streamData[offset++]);

                    control.setBorderWidth((streamData[offset++] << 8) | streamData[offset++]);

                    // Colors are stored as red, green, blue and then alpha
                    control.setBorderColor(Color.argb(streamData[offset + 3], streamData[offset], streamData[offset + 1], streamData[offset + 2]));
                    // Color.argb takes alpha first, so the fourth stored element moves to the
                    // front: stored 255, 0, 0, 128 gives a half-transparent red. Offset moves only
                    // after the read because the color is read by index.
                    offset += 4;

                    control.setBackgroundColor(Color.argb(streamData[offset + 3], streamData[offset], streamData[offset + 1], streamData[offset + 2]));
                    offset += 4;

                    switch (nextByte) {
                        case '`':
                            TextBoxControl label = (TextBoxControl) control;

                            // Font settings are four single-element codes: typeface, size code,
                            // bold and italic. typefaceFor maps the first, and decodeSizeCode
                            // turns the second into 16, 20 or 24.
                            label.setTypeface(typefaceFor(streamData[offset++]));

                            label.setTextSize(decodeSizeCode(streamData[offset++]));

                            label.setTextStyle(decodeBold(streamData[offset++]));

                            // The italic element is consumed, keeping later fields aligned; its
                            // decoded value is not applied to the label.
                            decodeItalic(streamData[offset++]);

                            // Newer streams follow the codes with an exact 16-bit size that
                            // replaces the size taken from the size code.
                            if (newversion) label.setTextSize((streamData[offset++] << 8) | streamData[offset++]);

                            // A gravity value outside 0 to 2 is consumed but leaves the label's
                            // gravity unchanged.
                            switch (streamData[offset++]) {
                                case 0:
                                    label.setGravity(0);
                                    break;
                                case 1:
                                    label.setGravity(1);
                                    break;
                                case 2:
                                    label.setGravity(2);
                                    break;
                            }

                            label.setTextColor(Color.argb(streamData[offset + 3], streamData[offset], streamData[offset + 1], streamData[offset + 2]));
                            offset += 4;

                            // The display-mode element is optional. If the element here is already
                            // 'T', it is left unread, so the end-of-control check below sees it
                            // and reading goes on.
                            if (streamData[offset] != 'T') {
                                switch (streamData[offset++]) {
                                    case 0:
                                        label.setDisplayMode(0);
                                        break;
                                    case 1:
                                        label.setDisplayMode(1);
                                        break;
                                    case 2:
                                        label.setDisplayMode(2);
                                        break;
                                }
                            }

                            break;

                        case 'a':
                            ProgressBarControl pb = (ProgressBarControl) control;

                            // A zero element marks the bar as vertical; any other value marks it
                            // as not vertical.
                            pb.setVertical(streamData[offset++] == 0);

                            pb.setFillColor(Color.argb(streamData[offset + 3], streamData[offset], streamData[offset + 1], streamData[offset + 2]));
                            offset += 4;

                            // The thumb counts as present only when the element is exactly 1; the
                            // thumb image id is a single element.
                            pb.setHasThumbImage(streamData[offset++] == 1);

                            pb.setThumbImageId(streamData[offset++]);

                            // Four elements, high first, form the 32-bit channel: 0, 0, 1, 2 give
                            // 258.
                            pb.setChannel(streamData[offset++] << 24 | streamData[offset++] << 16 | streamData[offset++] << 8 | streamData[offset++]);

                            break;

                        case 'c':
                        case 'b':
                        case 'g':

                            DialogControl dg = (DialogControl) control;

                            // Command id and margin are each 32-bit values built from four
                            // elements, high first.
                            dg.setCommandId(streamData[offset++] << 24 | streamData[offset++] << 16 | streamData[offset++] << 8 | streamData[offset++]);

                            dg.setMargin(streamData[offset++] << 24 | streamData[offset++] << 16 | streamData[offset++] << 8 | streamData[offset++]);

                            // The title runs to a zero found within the rest of the buffer. Offset
                            // then moves by the UTF-8 length of the decoded text plus one, which
                            // for valid UTF-8 equals the elements scanned. If no zero is found,
                            // the title is empty and offset moves by one.
                            String title = readNullTerminated(streamData, offset, streamData.length - offset);
                            offset += utf8Length(title) + 1;
                            dg.setTitle(title);

                            // Only index 0 and 2 dialogs (markers 'b' and 'g') carry body text,
                            // two button labels, two text styles, three colors and two layout
                            // codes. An index 1 dialog ('c') ends after its title.
                            if (dg.getDialogIndex() == 0 || dg.getDialogIndex() == 2) {
                                String text = readNullTerminated(streamData, offset, streamData.length - offset);
                                offset += utf8Length(text) + 1;
                                dg.setText(text);

                                String negativeLabel = readNullTerminated(streamData, offset, streamData.length - offset);
                                offset += utf8Length(negativeLabel) + 1;
                                dg.setNegativeLabel(negativeLabel);

                                String positiveLabel = readNullTerminated(streamData, offset, streamData.length - offset);
                                offset += utf8Length(positiveLabel) + 1;
                                dg.setPositiveLabel(positiveLabel);

                                // The title style comes before the text style. Each is typeface,
                                // size code, bold and italic, plus a 16-bit size override in newer
                                // streams.
                                TextStyle tStyle = new TextStyle();
                                tStyle.setTypeface(typefaceFor(streamData[offset++]));

                                tStyle.setSize(decodeSizeCode(streamData[offset++]));

                                tStyle.setBoldStyle(decodeBold(streamData[offset++]));

                                tStyle.setItalicStyle(decodeItalic(streamData[offset++]));

                                if (newversion) tStyle.setSize((streamData[offset++] << 8) | streamData[offset++]);

                                dg.setTitleStyle(tStyle);

                                TextStyle lStyle = new TextStyle();
                                lStyle.setTypeface(typefaceFor(streamData[offset++]));

                                lStyle.setSize(decodeSizeCode(streamData[offset++]));

                                lStyle.setBoldStyle(decodeBold(streamData[offset++]));

                                lStyle.setItalicStyle(decodeItalic(streamData[offset++]));

                                if (newversion) lStyle.setSize((streamData[offset++] << 8) | streamData[offset++]);

                                dg.setTextStyle(lStyle);

                                dg.setTitleTextColor(Color.argb(streamData[offset + 3], streamData[offset], streamData[offset + 1], streamData[offset + 2]));
                                offset += 4;
                                dg.setTextColor(Color.argb(streamData[offset + 3], streamData[offset], streamData[offset + 1], streamData[offset + 2]));
                                offset += 4;
                                dg.setTitleBackgroundColor(Color.argb(streamData[offset + 3], streamData[offset], streamData[offset + 1], streamData[offset + 2]));
                                offset += 4;

                                // Line-height and bottom-padding codes outside 0 to 2 are consumed
                                // without changing the dialog.
                                switch (streamData[offset++]) {
                                    case 0:
                                        dg.setLineHeight(0);
                                        break;
                                    case 1:
                                        dg.setLineHeight(1);
                                        break;
                                    case 2:
                                        dg.setLineHeight(2);
                                        break;
                                }

                                switch (streamData[offset++]) {
                                    case 0:
                                        dg.setBottomPadding(0);
                                        break;
                                    case 1:
                                        dg.setBottomPadding(1);
                                        break;
                                    case 2:
                                        dg.setBottomPadding(2);
                                        break;
                                }

                            }

                            break;

                        case 'd':
                            ButtonControl btn = (ButtonControl) control;

                            // Button layout in order: 32-bit command id, then image count, normal
                            // image id and pressed image id as single elements. Then come four
                            // font codes, an optional 16-bit size, text color, text, 16-bit flags
                            // and caption.
                            btn.setCommandId(streamData[offset++] << 24 | streamData[offset++] << 16 | streamData[offset++] << 8 | streamData[offset++]);

                            btn.setImageCount(streamData[offset++]);

                            btn.setNormalImageId(streamData[offset++]);

                            btn.setPressedImageId(streamData[offset++]);

                            btn.setTypeface(typefaceFor(streamData[offset++]));

                            btn.setTextSize(decodeSizeCode(streamData[offset++]));

                            btn.setBoldStyle(decodeBold(streamData[offset++]));

                            btn.setItalicStyle(decodeItalic(streamData[offset++]));

                            if (newversion) {
                                btn.setTextSize((streamData[offset++] << 8) | streamData[offset++]);
                            }

                            btn.setTextColor(Color.argb(streamData[offset + 3], streamData[offset], streamData[offset + 1], streamData[offset + 2]));
                            offset += 4;

                            // As with the dialog title, the decoded string's UTF-8 length plus one
                            // stands in for the elements scanned, terminator included.
                            String ttLabel = readNullTerminated(streamData, offset, streamData.length - offset);
                            btn.setText(ttLabel);
                            offset += utf8Length(ttLabel) + 1;

                            btn.setFlags((streamData[offset++] << 8) | streamData[offset++]);

                            String caption = readNullTerminated(streamData, offset, streamData.length - offset);
                            btn.setCaption(caption);
                            offset += utf8Length(caption) + 1;

                            if (newversion) {

                                // Newer streams add two lists of 16-bit image ids, each led by a
                                // 16-bit count. The image count set earlier is then replaced by
                                // the two list lengths added together.
                                btn.enableStateBitmaps();

                                int numIcons = (streamData[offset++] << 8) | streamData[offset++];
                                // Each id takes two elements, so a count of 3 needs 6 elements
                                // left. A larger count ends all reading here, leaving this button
                                // in the list without state ids.
                                if (numIcons * 2 > streamData.length - offset) return;
                                int[] iconIds = new int[numIcons];

                                for (int ci = 0; ci < numIcons; ci++) {
                                    iconIds[ci] = streamData[offset++] << 8;
                                    iconIds[ci] |= streamData[offset++];
                                }

                                btn.setStateIds(iconIds);

                                numIcons = (streamData[offset++] << 8) | streamData[offset++];
                                if (numIcons * 2 > streamData.length - offset) return;
                                int[] altIconIds = new int[numIcons];

                                for (int ci = 0; ci < numIcons; ci++) {
                                    altIconIds[ci] = streamData[offset++] << 8;
                                    altIconIds[ci] |= streamData[offset++];
                                }

                                btn.setAltStateIds(altIconIds);

                                btn.setImageCount(iconIds.length + altIconIds.length);
                            }

                            if (extendedSize) {
                                // With extendedSize, an open-mode element follows. Any nonzero
                                // value also marks the button as opening a profile, whose name
                                // follows as a zero-terminated string.
                                char checkboxByte = streamData[offset++];
                                btn.setOpenMode(checkboxByte);
                                boolean checked = checkboxByte != 0;
                                btn.setOpensProfile(checked);

                                if (checked) {
                                    String checkboxLabel = readNullTerminated(streamData, offset, streamData.length - offset);
                                    btn.setProfileName(checkboxLabel);
                                    offset += utf8Length(checkboxLabel) + 1;
                                }
                            }

                            break;

                        case 'e':
                            ImageBoxControl img = (ImageBoxControl) control;
                            // Image boxes hold a 16-bit image id. Newer streams add a counted list
                            // of 16-bit frame ids, checked against the remaining length the same
                            // way as button icons.
                            img.setImageId((streamData[offset++] << 8) | streamData[offset++]);
                            if (newversion) {
                                img.startAnimation();
                                int numIcons = (streamData[offset++] << 8) | streamData[offset++];
                                if (numIcons * 2 > streamData.length - offset) return;
                                int frameIds[] = new int[numIcons];
                                for (int ii = 0; ii < numIcons; ii++) {
                                    frameIds[ii] = streamData[offset++] << 8;
                                    frameIds[ii] |= streamData[offset++];
                                }

                                img.setFrameIds(frameIds);
                            }
                            break;
                        // Touch pads ('f') have no type-specific fields, so the next element after
                        // the colors is the end-of-control marker.
                        default:

                            break;
                    }

                    // The element after each control is always consumed. Only 'T' moves on to the
                    // next record; any other value falls through to the return and ends reading.
                    if (streamData[offset++] == 'T') {
                        continue;
                    }
                }

                return;
            }
        }
    }

    /**
     * Appends count name-only items, read as consecutive zero-terminated strings from progress.
     * Each gets the same command and icon indexes, flags 0, and category 4 when alternateCategory
     * is set, else 1. Items are reached with get(j), so the list must start empty for each new
     * item to receive these values. Returns the position after the last terminator; on a failed
     * scan it returns where the scan stopped, with the last item added but unnamed.
     */
    public static int readNamedItems(int progress, int count, int command, ArrayList<ProfileMenuItem> items,
            char[] data, boolean alternateCategory, int iconIndex, int selectedIconIndex) {
        int offset = progress;

        for (int j = 0; j < count; j++) {
            items.add(new ProfileMenuItem());
            items.get(j).setIconIndex(iconIndex);
            items.get(j).setSelectedIconIndex(selectedIconIndex);
            items.get(j).setFlags(0);

            int progend = 0;
            int startOffset = offset;
            int endOffset = offset;
            while (endOffset < data.length && data[endOffset] != 0 && progend < 4096) {
                endOffset++;
                progend++;
            }

            if (progend >= 4096 || endOffset >= data.length) return endOffset;

            String itemName = readString(data, endOffset, startOffset);
            items.get(j).setName(itemName);
            items.get(j).setCommand(command);

            offset = endOffset + 1;

            if (alternateCategory) {
                items.get(j).setCategory(4);
            } else {
                items.get(j).setCategory(1);
            }
        }

        return offset;
    }

    /**
     * Builds one ProfileMenu per 'X' record, up to the count at index 4. The array always has that
     * length. Entries stay null for records that do not start with 'X', and for records never
     * reached because parsing stopped early.
     */
    public static ProfileMenu[] readMenuArray(char[] streamData, boolean newerVersion, boolean extendedSize) {
        int offset = 5;
        int numControls = streamData[4];

        ProfileMenu[] menuArray = new ProfileMenu[numControls];

        for (int i = 0; i < numControls; i++) {

            if (streamData[offset++] == 'X') {
                menuArray[i] = new ProfileMenu();

                // Command id and height are 32-bit values from four elements, high first: 0, 0, 1,
                // 44 give 300.
                menuArray[i].setCommandId((streamData[offset++] << 24) | (streamData[offset++]) << 16 | (streamData[offset++] << 8) | streamData[offset++]);
                menuArray[i].setHeight((streamData[offset++] << 24) | (streamData[offset++]) << 16 | (streamData[offset++] << 8) | streamData[offset++]);

                // Colors are stored as red, green, blue and then alpha
                menuArray[i].setBackgroundColor(Color.argb(streamData[offset + 3], streamData[offset], streamData[offset + 1], streamData[offset + 2]));
                offset += 4;
                menuArray[i].setSelectedBackgroundColor(Color.argb(streamData[offset + 3], streamData[offset], streamData[offset + 1], streamData[offset + 2]));
                offset += 4;
                menuArray[i].setTextColor(Color.argb(streamData[offset + 3], streamData[offset], streamData[offset + 1], streamData[offset + 2]));
                offset += 4;
                menuArray[i].setSelectedTextColor(Color.argb(streamData[offset + 3], streamData[offset], streamData[offset + 1], streamData[offset + 2]));
                offset += 4;

                // Newer streams add title background and title text colors, plus a file-browser
                // element that counts only when it equals FLAG_SET.
                if (newerVersion) {
                    menuArray[i].setTitleBackgroundColor(Color.argb(streamData[offset + 3], streamData[offset], streamData[offset + 1], streamData[offset + 2]));
                    offset += 4;
                    menuArray[i].setTitleTextColor(Color.argb(streamData[offset + 3], streamData[offset], streamData[offset + 1], streamData[offset + 2]));
                    offset += 4;

                    menuArray[i].setFileBrowser(streamData[offset++] == FLAG_SET);
                } else {
                    // Older layouts carry no title colors, so each one is set to the value the
                    // menu already reports for it.
                    menuArray[i].setTitleBackgroundColor(menuArray[i].getTitleBackgroundColor());
                    menuArray[i].setTitleTextColor(menuArray[i].getTitleTextColor());
                }

                menuArray[i].setTypeface(typefaceFor(streamData[offset++]));

                menuArray[i].setFontSize(decodeSizeCode(streamData[offset++]));

                menuArray[i].setBoldStyle(decodeBold(streamData[offset++]));

                menuArray[i].setItalicStyle(decodeItalic(streamData[offset++]));

                // An extended 16-bit size replaces the one from the size code. Unlike in
                // readControls, this depends on extendedSize rather than the version flag.
                if (extendedSize) {
                    int tSize = (streamData[offset++] << 8) | streamData[offset++];
                    menuArray[i].setFontSize(tSize);
                }

                int progend = 0;
                int startOffset = offset;
                int endOffset = offset;
                while (endOffset < streamData.length && streamData[endOffset] != 0 && progend < 4096) {
                    endOffset++;
                    progend++;
                }

                // A name that runs off the buffer or past 4096 chars returns the array at once:
                // this menu stays partly filled and later entries stay null.
                if (progend >= 4096 || endOffset >= streamData.length) return menuArray;

                menuArray[i].setName(readString(streamData, endOffset, startOffset));

                offset = endOffset + 1;

                // A zero element means a list menu (type 0) whose items follow with a 16-bit
                // count. Any other value gives type 1, with no items in this record.
                if (streamData[offset++] == 0) {
                    menuArray[i].setMenuType(0);

                    int sc = (streamData[offset++] << 8) | streamData[offset++];
                    // A count above the number of remaining elements ends parsing rather than
                    // reading past the buffer.
                    if (sc > streamData.length - offset) return menuArray;
                    if (sc > 0) {
                        ArrayList<ProfileMenuItem> items = new ArrayList<>(sc);

                        // These items go through readItemDetails with newerVersion false, so each
                        // item's type element is read as a category, not an action.
                        offset = readItemDetails(offset, items, sc, streamData, false);

                        menuArray[i].setItems(items);
                        items = null;
                    }
                } else {
                    menuArray[i].setMenuType(1);
                }

                // Description and hint follow as two more zero-terminated strings with the same
                // 4096 cap; a failed scan returns the array as it stands.
                progend = 0;
                startOffset = offset;
                endOffset = offset;
                while (endOffset < streamData.length && streamData[endOffset] != 0 && progend < 4096) {
                    endOffset++;
                    progend++;
                }

                if (progend >= 4096 || endOffset >= streamData.length) return menuArray;

                menuArray[i].setDescription(readString(streamData, endOffset, startOffset));

                offset = endOffset + 1;

                progend = 0;
                startOffset = offset;
                endOffset = offset;
                while (endOffset < streamData.length && streamData[endOffset] != 0 && progend < 4096) {
                    endOffset++;
                    progend++;
                }

                if (progend >= 4096 || endOffset >= streamData.length) return menuArray;

                menuArray[i].setHint(readString(streamData, endOffset, startOffset));

                offset = endOffset + 1;

                menuArray[i].setCornerRadius((streamData[offset++] << 24) | (streamData[offset++] << 16) | (streamData[offset++] << 8) | streamData[offset++]);

                // The 32-bit corner radius must be followed by 'Y'; without it, parsing stops and
                // later entries stay null.
                if (streamData[offset++] != 'Y') return menuArray;

                // Context menus are present only when the next element is 'c'; readMenus reads
                // them as a run joined by 'd' elements.
                if (offset < streamData.length && streamData[offset] == 'c') {
                    ArrayList<ProfileMenu> buttons = new ArrayList<>();

                    offset = readMenus(offset, streamData, buttons, newerVersion);

                    menuArray[i].setContextMenus(buttons);
                    buttons = null;

                    // readMenus returns with the element that ended its run already consumed, so
                    // stepping back one lets the trailing-section checks read it.
                    offset--;
                }

                if (offset < streamData.length) {

                    // The element here is always consumed. An 'e' opens an image-count section
                    // that must close with 'f'; any other value is dropped, and the next checks
                    // start from the element after it.
                    if (streamData[offset++] == 'e') {
                        menuArray[i].setImageCount((streamData[offset++] << 8) | streamData[offset++]);
                        if (streamData[offset++] != 'f') return menuArray;
                    }

                    // The remaining sections are optional, in the fixed order 'i'..'p', 'q'..'r',
                    // 's'..'t', 'u'..'v'. Each is read only if its opening marker is next, and a
                    // wrong closing marker ends parsing. A context index of 65535 is stored as -1.
                    if (streamData[offset] == 'i') {
                        offset++;
                        int contextMenuIndex = (streamData[offset++] << 8) | streamData[offset++];
                        if (contextMenuIndex == 65535) contextMenuIndex = -1;

                        menuArray[i].setContextMenuIndex(contextMenuIndex);
                        if (streamData[offset++] != 'p') return menuArray;
                    }

                    if (streamData[offset] == 'q') {
                        offset++;
                        int headerFlags = (streamData[offset++] << 8) | streamData[offset++];
                        menuArray[i].setHeaderFlags(headerFlags);
                        if (streamData[offset++] != 'r') return menuArray;
                    }

                    if (streamData[offset] == 's') {
                        offset++;
                        // A first element equal to SEL_MENU_CAPTION enables a search item, and
                        // only then is a second element read. If that one equals
                        // SEL_MENU_DEFAULT_ITEM, a zero-terminated placeholder follows and
                        // replaces the hint read earlier.
                        boolean hasHints = streamData[offset++] == SEL_MENU_CAPTION;
                        boolean hasDefault = false;

                        if (hasHints) {
                            hasDefault = streamData[offset++] == SEL_MENU_DEFAULT_ITEM;
                        }

                        if (hasDefault) {
                            progend = 0;
                            startOffset = offset;
                            endOffset = offset;
                            while (endOffset < streamData.length && streamData[endOffset] != 0 && progend < 4096) {
                                endOffset++;
                                progend++;
                            }

                            if (progend >= 4096 || endOffset >= streamData.length) return menuArray;

                            String placeHolderText = readString(streamData, endOffset, startOffset);
                            menuArray[i].setHint(placeHolderText);

                            offset = endOffset + 1;
                        }

                        if (hasHints) {

                            // One full item record follows; if readItemDetails adds nothing,
                            // parsing stops here.
                            ArrayList<ProfileMenuItem> items = new ArrayList<>(1);

                            offset = readItemDetails(offset, items, 1, streamData, false);

                            if (items.isEmpty()) return menuArray;
                            menuArray[i].setSearchItem(items.get(0));
                            items = null;
                        }

                        if (streamData[offset++] != 't') return menuArray;
                    }

                    if (streamData[offset] == 'u') {
                        offset++;
                        // Locked and expanded are set only by an element equal to 1. The four
                        // elements after them are stepped over, and a 'v' must close the section.
                        menuArray[i].setLocked(streamData[offset++] == 1);
                        menuArray[i].setExpanded(streamData[offset++] == 1);

                        offset++; // Unused
                        offset++; // Unused
                        offset++; // Unused
                        offset++; // Unused

                        if (streamData[offset++] != 'v') return menuArray;
                    }
                }
            }
        }

        return menuArray;
    }

    // SUPPORT

    private static int decodeSizeCode(char sizeCode) {
        // Size code 0 gives 16, 2 gives 24, and every other value, including 1, gives 20.
        return sizeCode == 0 ? 16 : sizeCode == 2 ? 24 : 20;
    }

    /**
     * Decodes elements from startPos up to, but not including, pos as UTF-8, keeping the low 8
     * bits of each. pos equal to startPos gives an empty string, and pos must not be below
     * startPos. If the String constructor throws, the result is an empty string.
     */
    public static String readString(char[] bufferp, int pos, int startPos) {
        byte[] buffer = new byte[pos - startPos];

        for (int i = startPos, b = 0; i < pos; i++, b++) {
            buffer[b] = (byte) bufferp[i];
        }

        String val;
        try {
            val = new String(buffer, "UTF-8");
        } catch (Exception e) {
            new StringBuilder("ReadStringFromBuffer - ").append(e.getMessage());
            val = "";
        }

        return val;
    }

    /**
     * Reads context menus from progress, each opened by 'c' and followed by 'd' when another menu
     * comes. Each menu is added to destination before its items are read, so an early exit keeps a
     * partial menu. Without newerVersion there is no enabled element and every menu is enabled.
     * Returns the position after the element that ended the run, or the stop position when a check
     * fails.
     */
    private static int readMenus(int progress, char[] data, ArrayList<ProfileMenu> destination, boolean newerVersion) {
        int offset = progress;

        do {
            if (data[offset++] != 'c') return offset;

            ProfileMenu menu = new ProfileMenu();

            if (newerVersion) menu.setEnabled(data[offset++] == FLAG_SET);
            else menu.setEnabled(true);

            destination.add(menu);

            char contextType = data[offset++];
            menu.setContextType(contextType);

            // A context type equal to SELECTOR carries a list of strings, led by a single-element
            // count, before its items.
            if (contextType == SELECTOR) {

                char chunkCount = data[offset++];
                ArrayList<String> stringItems = new ArrayList<>();

                offset = readStringList(stringItems, data, offset, chunkCount);
                // A string list that runs to the buffer end stops reading without storing the
                // strings on this menu.
                if (offset >= data.length) return offset;

                menu.setStringItems(stringItems);

                stringItems = null;
            }

            // The item count is 16-bit and is checked against the remaining elements. Items are
            // read with newerVersion true, so their type element is an action code.
            int numMenuItems = (data[offset++] << 8) | data[offset++];
            if (numMenuItems > data.length - offset) return offset;

            if (numMenuItems > 0) {
                ArrayList<ProfileMenuItem> detailedItems = new ArrayList<>(numMenuItems);

                offset = readItemDetails(offset, detailedItems, numMenuItems, data, true);

                menu.setItems(detailedItems);
                detailedItems = null;
            }
        } while (data[offset++] == 'd');

        return offset;
    }

    /**
     * Reads up to totalMenuItems records into detailedItems, which must start empty because each
     * new item is reached with get(j). A record is '`', a zero-terminated name, one type element,
     * a 16-bit command, an always-consumed marker, optional sections and a closing 'a'. Returns
     * the position after the last record, or where reading stopped.
     */
    public static int readItemDetails(int progress, ArrayList<ProfileMenuItem> detailedItems, int totalMenuItems, char[] data, boolean newerVersion) {
        int inpos = progress;
        int progend;
        int startOffset;
        int endOffset;


        for (int j = 0; j < totalMenuItems; j++) {

            // Running out of buffer before all records are read returns quietly, keeping the items
            // read so far.
            if (inpos >= data.length) return inpos;

            if (data[inpos++] == '`') {

                detailedItems.add(new ProfileMenuItem());

                progend = 0;
                startOffset = inpos;
                endOffset = inpos;
                while (endOffset < data.length && data[endOffset] != 0 && progend < 4096) {
                    endOffset++;
                    progend++;
                }

                if (progend >= 4096 || endOffset >= data.length) return endOffset;

                String menuItemName = readString(data, endOffset, startOffset);

                try {
                    detailedItems.get(j).setName(menuItemName);
                } catch (Exception e) {
                    e.getMessage();
                }

                inpos = endOffset + 1;
                if (newerVersion) {

                    // With newerVersion, the element is an action code; 0 to 11 are kept as they
                    // are and anything else becomes 0.
                    switch (data[inpos++]) {

                        case 0:
                            detailedItems.get(j).setAction(0);
                            break;
                        case 1:
                            detailedItems.get(j).setAction(1);
                            break;
                        case 2:
                            detailedItems.get(j).setAction(2);
                            break;
                        case 3:
                            detailedItems.get(j).setAction(3);
                            break;
                        case 4:
                            detailedItems.get(j).setAction(4);
                            break;
                        case 5:
                            detailedItems.get(j).setAction(5);
                            break;
                        case 6:
                            detailedItems.get(j).setAction(6);
                            break;
                        case 7:
                            detailedItems.get(j).setAction(7);
                            break;
                        case 8:
                            detailedItems.get(j).setAction(8);
                            break;
                        case 9:
                            detailedItems.get(j).setAction(9);
                            break;
                        case 10:
                            detailedItems.get(j).setAction(10);
                            break;
                        case 11:
                            detailedItems.get(j).setAction(11);
                            break;
                        default:
                            detailedItems.get(j).setAction(0);
                    }

                } else {

                    // Otherwise it is a category code. 0 to 3 are kept, 4 and 5 swap to 5 and 4,
                    // and anything else becomes 0. A stored 4 therefore yields category 5, the
                    // category findMenuForItem climbs past.
                    switch (data[inpos++]) {

                        case 0:
                            detailedItems.get(j).setCategory(0);
                            break;
                        case 1:
                            detailedItems.get(j).setCategory(1);
                            break;
                        case 2:
                            detailedItems.get(j).setCategory(2);
                            break;
                        case 3:
                            detailedItems.get(j).setCategory(3);
                            break;
                        case 4:
                            detailedItems.get(j).setCategory(5);
                            break;
                        case 5:
                            detailedItems.get(j).setCategory(4);
                            break;
                        default:
                            detailedItems.get(j).setCategory(0);
                    }

                }

                // The command here is 16-bit, unlike the 32-bit command ids of controls and menus.
                int command = (data[inpos++] << 8) | data[inpos++];
                detailedItems.get(j).setCommand(command);

                // The first marker after the type is always consumed
                if (data[inpos++] == 'g') {

                    // A 'g' here is followed by a 16-bit icon index, then 'h' and 16-bit flags,
                    // and a missing 'h' stops reading. Any other value leaves the optional
                    // sections to start at the element after it.
                    int iconIndex = (data[inpos++] << 8) | data[inpos++];
                    detailedItems.get(j).setIconIndex(iconIndex);

                    if (data[inpos++] != 'h') return inpos;

                    int flags = (data[inpos++] << 8) | data[inpos++];
                    detailedItems.get(j).setFlags(flags);
                }

                // A second 'g' gives the selected icon index, closed by 'h'.
                if (data[inpos] == 'g') {
                    inpos++;

                    int state = (data[inpos++] << 8) | data[inpos++];
                    detailedItems.get(j).setSelectedIconIndex(state);
                    if (data[inpos++] != 'h') return inpos;
                }

                // The first 'i' section sets the context menu index and a second one sets the
                // child context menu index, so their order fixes their meaning. In both, 65535 is
                // stored as -1.
                if (data[inpos] == 'i') {
                    inpos++;

                    int pos = (data[inpos++] << 8) | data[inpos++];
                    detailedItems.get(j).setContextMenuIndex(pos == 65535 ? -1 : pos);
                    if (data[inpos++] != 'p') return inpos;
                }

                if (data[inpos] == 'i') {
                    inpos++;

                    int pos = (data[inpos++] << 8) | data[inpos++];
                    detailedItems.get(j).setChildContextMenuIndex(pos == 65535 ? -1 : pos);
                    if (data[inpos++] != 'p') return inpos;
                }

                if (data[inpos] == 'q') {
                    inpos++;

                    int headerFlags = (data[inpos++] << 8) | data[inpos++];
                    detailedItems.get(j).setHeaderFlags(headerFlags);

                    if (data[inpos++] != 'r') return inpos;
                }

                // Every record must end with 'a'; anything else is consumed and stops reading.
                if ((data[inpos++] != 'a')) {
                    return inpos;
                }
            }
        }
        return inpos;
    }

    /**
     * Context type whose menus carry a string list; findMenuByName matches item names against
     * those strings.
     */
    private static final char SELECTOR = 3;
    /**
     * Value a flag element must equal to read as set; any other value reads as false.
     */
    private static final char FLAG_SET = 1;

    /**
     * Both search-section tests compare against 1: one for the caption element, one for the
     * default-item element.
     */
    private static final char SEL_MENU_CAPTION = 1;
    private static final char SEL_MENU_DEFAULT_ITEM = 1;

    /**
     * Decodes encoded image bytes with BitmapFactory. Returns null when the data cannot be
     * decoded, when the array is null, or when one of the caught errors is thrown, running out of
     * memory included.
     */
    public static Bitmap decodeBitmap(byte[] imgstream) {
        Bitmap targetBitmap = null;
        try {
            targetBitmap = BitmapFactory.decodeByteArray(imgstream, 0, imgstream.length);
        } catch (ArrayIndexOutOfBoundsException ex) {
            new StringBuilder("Img ArrayIndexOutOfBoundsException - ").append(ex.getMessage());
        } catch (NullPointerException ex) {
            new StringBuilder("Imb NullPointerException  - ").append(ex.getMessage());
        } catch (IllegalArgumentException ex) {
            new StringBuilder("Img IllegalArgumentException  - ").append(ex.getMessage());
        } catch (OutOfMemoryError ex) {
            new StringBuilder("Img OutOfMemoryError  - ").append(ex.getMessage());
        }

        return targetBitmap;
    }


    /**
     * Reads stringCount zero-terminated strings from progress into stringList and returns the
     * position after the last terminator. If a string runs to the buffer end, it returns
     * data.length, which readMenus takes as a signal to stop.
     */
    private static int readStringList(ArrayList<String> stringList, char[] data, int progress, int stringCount) {
        int offset = progress;

        for (int i = 0; i < stringCount; i++) {
            int startOffset = offset;
            int endOffset = offset;
            int progend = 0;

            while (endOffset < data.length && data[endOffset] != 0 && progend < 4096) {
                endOffset++;
                progend++;
            }

            if (endOffset >= data.length) return endOffset;

            stringList.add(readString(data, endOffset, startOffset));

            offset = endOffset + 1;
        }

        return offset;
    }

    /**
     * Gives the string's UTF-8 byte count, or its char count if encoding throws; callers add one
     * to step past the terminator.
     */
    private static int utf8Length(String value) {
        int l;
        try {
            l = value.getBytes("UTF-8").length;
        } catch (Exception ex) {
            l = value.length();
        }
        return l;
    }

    /**
     * Returns the text from pos up to the first zero within maxLength elements, or an empty string
     * when none is found. The length test runs before the element test, so a maxLength of 0 reads
     * nothing.
     */
    private static String readNullTerminated(char[] data, int pos, int maxLength) {
        String value = new String();
        int progend = 0;
        int startOffset = pos;
        int endOffset = pos;
        while (progend < maxLength && data[endOffset] != 0) {
            endOffset++;
            progend++;
        }

        return progend < maxLength ? readString(data, endOffset, startOffset) : value;
    }

    /**
     * Only a value of exactly 1 means bold here, and likewise italic below; other values give
     * Typeface.NORMAL.
     */
    private static int decodeBold(char bold) {
        return bold == 1 ? Typeface.BOLD : Typeface.NORMAL;
    }

    private static int decodeItalic(char italic) {
        return italic == 1 ? Typeface.ITALIC : Typeface.NORMAL;
    }

    /**
     * Code 0 gives sans serif and 1 monospace; 2 and every other value give the default typeface.
     */
    private static Typeface typefaceFor(char typefaceByte) {
        Typeface tface = Typeface.DEFAULT;

        switch (typefaceByte) {
            case 0:
                tface = Typeface.SANS_SERIF;
                break;
            case 1:
                tface = Typeface.MONOSPACE;
                break;
            case 2:
                tface = Typeface.DEFAULT;
                break;
        }

        return tface;
    }

    /**
     * Picks cMenu's context menu for an item. It climbs from the item through parents whose
     * category is 5, then chooses an index in order of preference. First comes the climbed item's
     * own index, if it is at least 0 and its parent's child index is -1. Next comes cMenu's index,
     * if the climbed item has no parent and that index is at least 0. Last comes the parent's
     * child index, if it is at least 0; otherwise the index is -1.
     */
    public static ProfileMenu findMenuForItem(ProfileMenu cMenu, ProfileMenuItem item) {
        ProfileMenuItem hItem = item;
        while (hItem.getParent() != null && hItem.getParent().getCategory() == 5) {
            hItem = hItem.getParent();
        }
        int targMenuId = (hItem.getContextMenuIndex() >= 0 && hItem.getParent() != null && hItem.getParent().getChildContextMenuIndex() == -1)
                ? hItem.getContextMenuIndex() : (hItem.getParent() == null && cMenu.getContextMenuIndex() >= 0) ? cMenu.getContextMenuIndex()
                : (hItem.getParent() != null && hItem.getParent().getChildContextMenuIndex() >= 0)
                ? hItem.getParent().getChildContextMenuIndex() : -1;

        ProfileMenu contextMenu;

        // An index inside the context-menu list is used directly, with no enabled check. An
        // out-of-range index, -1 included, falls through to matching by type and name.
        if (targMenuId >= 0 && targMenuId < cMenu.getContextMenus().size()) {
            contextMenu = cMenu.getContextMenus().get(targMenuId);
        } else {

            // The category test uses the original item, not the climbed one. Category 3 takes the
            // first type-1 menu, or else the first type-0 menu, or else null.
            boolean mediaKey = item.getCategory() == 3;

            ArrayList<ProfileMenu> candidates = new ArrayList<>();

            if (mediaKey) {
                candidates = filterMenusByType(cMenu, 1);
                if (candidates.size() == 0) candidates = filterMenusByType(cMenu, 0);

                contextMenu = candidates.size() > 0 ? candidates.get(0) : null;
            } else {
                // Other items match on the text after the last dot, so "track.mp3" gives "mp3" and
                // a name without a dot is used whole. A selector menu listing that text is chosen
                // first. Failing that, a media extension picks the first type-2 menu, and the
                // first type-0 menu is the last resort.
                String itemName = item.getName();
                String[] dotSegments = itemName.split("\\.");
                itemName = dotSegments[dotSegments.length - 1];

                contextMenu = findMenuByName(itemName, cMenu);

                if (contextMenu == null && isMediaFile(itemName)) candidates = filterMenusByType(cMenu, 2);

                if (contextMenu == null && candidates.size() == 0) candidates = filterMenusByType(cMenu, 0);

                if (contextMenu == null && candidates.size() > 0) contextMenu = candidates.get(0);
            }

            // A menu found by type or name is dropped if it is disabled, so the caller gets null
            // instead.
            if (contextMenu != null && !contextMenu.isEnabled()) {
                contextMenu = null;
            }
        }

        return contextMenu;
    }

    /**
     * The name is lowercased first, so "MP3" counts, and the whole text must equal one entry.
     */
    private static boolean isMediaFile(String itemName) {
        String[] mediaExt = {"snd", "wav", "mp3", "mp4", "ogg", "au", "m4a", "m4p", "ra", "flac", "aiff", "wma", "aac", "mov", "avi", "mpg", "mpeg", "flv", "mkv", "mv4", "swf", "wmv", "ogg", "3gp"};
        boolean mediaFile = false;
        for (int ik = 0; ik < mediaExt.length; ik++) if (mediaExt[ik].equals(itemName.toLowerCase())) mediaFile = true;
        return mediaFile;
    }

    /**
     * Matching is case-sensitive against the strings stored on SELECTOR-type context menus; the
     * first matching menu in list order wins.
     */
    private static ProfileMenu findMenuByName(String itemName, ProfileMenu cMenu) {
        ArrayList<ProfileMenu> amList = filterMenusByType(cMenu, 3);

        for (ProfileMenu drawerMenu : amList) {
            ArrayList<String> drawerItems = drawerMenu.getStringItems();
            if (drawerItems.contains(itemName)) return drawerMenu;
        }

        return null;
    }

    /**
     * Returns cMenu's context menus whose type equals the given value, in their original order, as
     * a new list on every call.
     */
    private static ArrayList<ProfileMenu> filterMenusByType(ProfileMenu menu, int type) {
        ArrayList<ProfileMenu> drawerMenus = new ArrayList<>();

        for (ProfileMenu drawerMenu : menu.getContextMenus()) {
            if (drawerMenu.getContextType() == type) {
                drawerMenus.add(drawerMenu);
            }
        }

        return drawerMenus;
    }

    /**
     * Builds help text from an optional reason block, a heading, and numbered checks whose numbers
     * run on across groups. The general check is 1 and the manual check always comes last. With
     * Wi-Fi only, the list runs 1 to 6; with both transports, the manual check is 8; with neither,
     * it is 2.
     */
    public static String buildConnectionHelp(String reason, boolean wifi, boolean bluetooth, Context context) {

        StringBuilder sb = new StringBuilder();

        if (reason != null) {
            sb.append(context.getText(R.string.reason)).append(":\n").append(reason).append("\n\n");
        }

        sb.append(context.getText(R.string.server_connection_check)).append("\n");
        int i = 1;
        sb.append(i++).append(". ").append(context.getText(R.string.server_check_1)).append("\n");

        if (wifi) {
            sb.append(i++).append(". ").append(context.getText(R.string.server_check_wifi)).append("\n");
            sb.append(i++).append(". ").append(context.getText(R.string.server_check_wifi_2)).append("\n");
            sb.append(i++).append(". ").append(context.getText(R.string.server_check_wifi_3)).append("\n");
            sb.append(i++).append(". ").append(context.getText(R.string.server_check_wifi_4)).append("\n");
        }
        if (bluetooth) {
            sb.append(i++).append(". ").append(context.getText(R.string.server_check_bt)).append("\n");
            sb.append(i++).append(". ").append(context.getText(R.string.server_check_bt_2)).append("\n");
        }

        sb.append(i++).append(". ").append(context.getText(R.string.server_check_manual)).append("\n");

        return sb.toString();
    }

    /**
     * Under a Spanish default locale, "Server" becomes "¿Server?"; any other language just gets
     * "Server?".
     */
    public static String withUnknownSuffix(String s) {
        return Locale.getDefault().getLanguage().toLowerCase().equals("es") ? String.format("\u00BF%s?", s) : s + "?";
    }

    /**
     * Returns the first ButtonControl whose flags equal the given value exactly, skipping other
     * element types, or null if none matches.
     */
    public static ButtonControl findButtonByFlags(ArrayList<?> formitems, int flags) {
        for (Object control : formitems) {
            if (!(control instanceof ButtonControl)) continue;
            ButtonControl button = (ButtonControl) control;
            if (button.getFlags() == flags) {
                return button;
            }
        }

        return null;
    }
}
