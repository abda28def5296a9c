/*
 * Holds identifiers as public static int fields of an abstract class. The literal values sit under
 * one- and two-character names, and the named fields are each copied from the layout class nested
 * in the generated R class. Values are assigned once at class initialization. Since no field is
 * final, any code may overwrite them.
 */
package app.base;

public abstract class ResourceIdsGroupY {

    /**
     * Read in the order a to z, A to Z, then a0 to r0, the literals strictly increase from
     * 2131623964 up to r0's 2131624297. There are gaps along the way, such as d at 2131623997
     * after c at 2131623967.
     */
    public static int a = 2131623964;
    public static int b = 2131623965;
    public static int c = 2131623967;
    public static int d = 2131623997;
    public static int e = 2131623998;
    public static int f = 2131624007;
    public static int g = 2131624008;
    public static int h = 2131624009;
    public static int i = 2131624010;
    public static int j = 2131624011;

    public static int k = 2131624029;
    public static int l = 2131624041;
    public static int m = 2131624042;
    public static int n = 2131624043;
    public static int o = 2131624044;
    public static int p = 2131624045;
    public static int q = 2131624046;
    public static int r = 2131624047;
    public static int s = 2131624048;
    public static int t = 2131624049;
    public static int u = 2131624050;

    public static int v = 2131624054;
    public static int w = 2131624056;
    public static int x = 2131624060;
    public static int y = 2131624136;
    public static int z = 2131624137;
    public static int A = 2131624157;
    public static int B = 2131624158;
    public static int C = 2131624159;

    public static int D = 2131624207;
    public static int E = 2131624210;

    public static int F = 2131624224;
    public static int G = 2131624225;

    public static int H = 2131624227;
    public static int I = 2131624228;
    public static int J = 2131624229;

    public static int K = 2131624251;
    public static int L = 2131624252;
    public static int M = 2131624253;
    public static int N = 2131624254;
    public static int O = 2131624255;
    public static int P = 2131624256;
    public static int Q = 2131624257;
    /**
     * This int field shares the name R with the generated resource class. A bare R.layout in this
     * class would resolve to this int and not compile, so the layout fields below name that class
     * by its full package path.
     */
    public static int R = 2131624258;
    public static int S = 2131624259;
    public static int T = 2131624260;

    public static int U = 2131624261;
    public static int V = 2131624262;
    public static int W = 2131624263;
    public static int X = 2131624264;
    public static int Y = 2131624265;

    public static int Z = 2131624269;
    public static int a0 = 2131624270;
    public static int b0 = 2131624271;
    public static int c0 = 2131624272;
    public static int d0 = 2131624273;
    public static int e0 = 2131624274;
    public static int f0 = 2131624275;
    public static int g0 = 2131624276;
    public static int h0 = 2131624277;
    public static int i0 = 2131624278;
    public static int j0 = 2131624279;
    public static int k0 = 2131624280;
    public static int l0 = 2131624284;
    public static int m0 = 2131624285;
    public static int n0 = 2131624286;
    public static int o0 = 2131624287;

    public static int p0 = 2131624288;
    public static int q0 = 2131624289;

    public static int r0 = 2131624297;

    /**
     * These copy R.layout entries, the ids used to inflate whole layouts. They are not in
     * alphabetical order: trackOptionItem sits between footer and list_item.
     */
    public static int actionSheet = com.welvelia.android.gen8.sfr.R.layout.action_sheet;
    public static int actionSheetItem = com.welvelia.android.gen8.sfr.R.layout.action_sheet_item;
    public static int details = com.welvelia.android.gen8.sfr.R.layout.details;
    public static int dialog_confirm = com.welvelia.android.gen8.sfr.R.layout.dialog_confirm;
    public static int dialog_message = com.welvelia.android.gen8.sfr.R.layout.dialog_message;
    public static int footer = com.welvelia.android.gen8.sfr.R.layout.footer;
    public static int trackOptionItem = com.welvelia.android.gen8.sfr.R.layout.track_option_item;
    public static int list_item = com.welvelia.android.gen8.sfr.R.layout.list_item;
    public static int player = com.welvelia.android.gen8.sfr.R.layout.player;
    public static int search_results = com.welvelia.android.gen8.sfr.R.layout.search_results;
    public static int settings2 = com.welvelia.android.gen8.sfr.R.layout.settings2;
}
