package app.repository;

import kotlin.coroutines.Continuation;

public interface MenuApi {
    Object clearMenu(Continuation continuation);

    Object clearSpots(Continuation continuation);

    Object getMenuIds(int offset, int limit, Continuation continuation);

    Object getMenuItems(String menuId, int offset, int limit, Continuation continuation);

    Object getMenuPage(String menuId, int offset, int limit, Continuation continuation);

    Object getMenuSize(int offset, int limit, Continuation continuation);

    Object getMenuStructure(String menuId, boolean force, Continuation continuation);

    Object getMenuTitles(Continuation continuation);

    Object getSpotContents(String spotId, boolean force, Continuation continuation);

    Object getSpotPage(int offset, int limit, Continuation continuation);

    Object getSpotSize(int offset, int limit, Continuation continuation);

    Object refreshMenu(Continuation continuation);

    // Fills in the default argument values flagged in mask before delegating.
    abstract class MenuApiDefaults {
        /**
         * Mask bit 1<<n marks parameter n as omitted, counting from 0 and excluding api and
         * continuation. force is parameter 1, so bit 2 selects it, and an omitted force becomes
         * false. A non-null marker signals a super call, which is rejected.
         */
        public static Object getMenuStructureDefault(MenuApi api, String menuId, boolean force, Continuation continuation, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getMenuStructure");
            }
            if (((mask & 2) != 0)) {
                force = false;
            }
            Object result = api.getMenuStructure(menuId, force, continuation);
            return result;
        }

        /**
         * Same layout as getMenuStructure: bit 2 set means force was omitted and becomes false,
         * whatever value was passed.
         */
        public static Object getSpotContentsDefault(MenuApi api, String spotId, boolean force, Continuation continuation, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getSpotContents");
            }
            if (((mask & 2) != 0)) {
                force = false;
            }
            Object result = api.getSpotContents(spotId, force, continuation);
            return result;
        }
    }
}
