/*
 * An ArrayList whose get yields null, for any index, while empty.
 */
package app.media.model;

import java.util.ArrayList;

public class NullSafeList extends ArrayList {
    public NullSafeList(MediaTrack track) {
    }

    @Override
    public Object get(int index) {
	return isEmpty() ? null : super.get(index);
    }
}
