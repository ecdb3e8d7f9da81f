/*
 * Orders ProfileData objects by ascending count; both arguments must be ProfileData or the casts
 * throw ClassCastException.
 */
package incendo.vectir.androidclient.profiles;

import java.util.Comparator;

@SuppressWarnings({ "rawtypes", "unchecked" })
public final class ProfileOrderComparator implements Comparator
{
    @Override
    public final int compare(final Object order1, final Object order2)
    {
        final int result;
        final ProfileData o1 = (ProfileData)order1;
        final ProfileData o2 = (ProfileData)order2;
        // For example, counts 3 and 7 give a negative result, so the profile with count 3 sorts
        // first.
        result = ((Integer)o1.count).compareTo(o2.count);

        return result;
    }
}
