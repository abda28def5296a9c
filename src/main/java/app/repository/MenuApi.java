/*
 * Contract for suspending menu and spot content access. It offers paged lookups by offset and
 * limit, structure and spot fetches that take a force flag, title listing, clears that return a
 * Structure result, and a refresh. The nested helper puts false in place of an omitted force
 * before delegating.
 */
package app.repository;

import app.content.SpotContents;
import app.content.Structure;
import com.dalrera.android.services.common.api.data.DataResult;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface MenuApi {
    Object clearMenu(Continuation<? super DataResult<Structure>> continuation);

    Object clearSpots(Continuation<? super DataResult<Structure>> continuation);

    Object getMenuIds(int offset, int limit, Continuation<? super DataResult<SpotContents>> continuation);

    Object getMenuItems(String menuId, int offset, int limit, Continuation<? super DataResult<SpotContents>> continuation);

    Object getMenuPage(String menuId, int offset, int limit, Continuation<? super DataResult<SpotContents>> continuation);

    Object getMenuSize(int offset, int limit, Continuation<? super DataResult<SpotContents>> continuation);

    Object getMenuStructure(String menuId, boolean force, Continuation<? super DataResult<Structure>> continuation);

    Object getMenuTitles(Continuation<? super DataResult<Structure>> continuation);

    Object getSpotContents(String spotId, boolean force, Continuation<? super DataResult<SpotContents>> continuation);

    Object getSpotPage(int offset, int limit, Continuation<? super DataResult<SpotContents>> continuation);

    Object getSpotSize(int offset, int limit, Continuation<? super DataResult<SpotContents>> continuation);

    Object refreshMenu(Continuation<? super Unit> continuation);

    // Fills in the default argument values flagged in mask before delegating.
    abstract class MenuApiDefaults {
        /**
         * Force is the second argument after api, menuId and force, so bit value 2 marks it
         * omitted. Any non-null marker throws UnsupportedOperationException before delegation.
         */
        public static Object getMenuStructureDefault(MenuApi api, String menuId, boolean force, Continuation continuation, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getMenuStructure");
            }
            // Example: mask 2 delegates with force false even if true was passed; mask 0 or mask 1
            // keep the caller's value, since menuId has no substitute.
            if (((mask & 2) != 0)) {
                force = false;
            }
            return api.getMenuStructure(menuId, force, continuation);
        }

        /**
         * Same bit layout as getMenuStructureDefault: spotId first, force second, so bit 2.
         */
        public static Object getSpotContentsDefault(MenuApi api, String spotId, boolean force, Continuation continuation, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getSpotContents");
            }
            // Example: mask 3 still only resets force, because bit 1 for spotId is never checked.
            if (((mask & 2) != 0)) {
                force = false;
            }
            return api.getSpotContents(spotId, force, continuation);
        }
    }
}
