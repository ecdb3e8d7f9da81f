/*
 * Lists the keys and commands a KeyButton can stand for: modifier, editing and navigation keys, F1
 * to F12, and menu and display commands. The trailing comments give each constant's ordinal, so
 * inserting or reordering constants changes those positions.
 */
package incendo.vectir.ui;

public enum VirtualKey {
    None, // 0

    ArrowFunction, // 1

    Esc, // 2
    Tab, // 3

    Win, // 4
    Ctrl, // 5
    Alt, // 6
    Shift, // 7

    Del, // 8
    Enter, // 9
    Space, // 10
    Back, // 11

    Left, // 12
    Right, // 13
    Up, // 14
    Down, // 15

    Print, // 16
    Plus, // 17
    Minus, // 18
    Ins, // 19

    Home, // 20
    PageUp, // 21
    PageDown, // 22
    End, // 23

    ShowFunctionKeys, // 24
    F1, // 25
    F2, // 26
    F3, // 27
    F4, // 28
    F5, // 29
    F6, // 30
    F7, // 31
    F8, // 32
    F9, // 33
    F10, // 34
    F11, // 35
    F12, // 36

    Placeholder, // 37

    ShowKeyboard, // 38
    ShowKeyboardEx, // 39
    ShowDesktop, // 40
    Zoom100Monitor1, // 41
    Zoom100Monitor2, // 42
    RightClick, // 43
    Help, // 44
    CloseMenu, // 45

    Overflow, // 46
    OpenMouseSettings, // 47
    OpenDesktopSettings, //  48

    ExpandMenu // 49
}
