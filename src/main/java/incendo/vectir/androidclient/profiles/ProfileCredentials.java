/*
 * Serializable holder of one profile's connection details in public fields; password and key are
 * char arrays, entries a list of byte arrays.
 */
package incendo.vectir.androidclient.profiles;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("rawtypes")
public final class ProfileCredentials implements Serializable
{
	public String host;

	public String name;

	public char[] password;

	public char[] key;

	public List<byte[]> entries;

	public String user;

    public ProfileCredentials()
    {
        super();
    }
}
