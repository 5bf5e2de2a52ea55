package alsavia.huiswerk.lib;

import android.content.ContentResolver;
import android.content.SyncInfo;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Host part: Robolectric answers ContentResolver.getCurrentSyncs() but not the older
 * getCurrentSync() the app calls; this gives the first running sync of that list, as Android does.
 */
@Implements(ContentResolver.class)
public class ShadowCurrentSync extends ShadowContentResolver {
	@Implementation
	protected static SyncInfo getCurrentSync() {
		List<SyncInfo> syncs = getCurrentSyncs();
		return syncs.isEmpty() ? null : syncs.get(0);
	}
}
