/*
 * Plain pair of a ProfileMenu and one ProfileMenuItem, both public and mutable.
 */
package incendo.vectir.androidclient.profiles;

import incendo.vectir.androidclient.profiles.controls.ProfileMenu;
import incendo.vectir.androidclient.profiles.controls.ProfileMenuItem;

public final class ProfileMenuSelection
{
    public ProfileMenu     menu;
    public ProfileMenuItem item;
}
