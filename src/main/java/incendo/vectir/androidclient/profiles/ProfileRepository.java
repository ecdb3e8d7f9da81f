/*
 * Looks up and stores profile credentials, found by name and address.
 */
package incendo.vectir.androidclient.profiles;

public interface ProfileRepository {
    public ProfileCredentials findProfile(String name, String address);
    public void saveProfile(ProfileCredentials data);
}
