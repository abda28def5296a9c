/*
 * Holds view identifiers as public static int fields of one abstract class with no methods. The
 * first block holds literal values under one- and two-character names. The second holds
 * descriptive fields, each copied from the id class nested in the generated R class. All values
 * are assigned once, in declaration order, when the class is initialized. No field is final, so
 * each read returns the field's current value, any code may overwrite it, and none can serve as a
 * switch case label. Several named fields copy the same R.id entry, so they start out equal but
 * stay independent copies.
 */
package app.base;

/**
 * Being abstract, the class cannot be created with new, though a subclass could be. Every member
 * is static, so callers reach the fields through the class name and there is no instance state.
 */
public abstract class ResourceIdsGroupW {
    
    /**
     * Read in the order a to z, A to Z, then a0 to Z0, a1 to Z1 and so on, each literal is larger
     * than the one before it, with no repeats. For example, Z holds 2131427653 and a0 holds
     * 2131427654. Nothing in the class relies on this order, and editing any literal can break it.
     */
    public static int a = 2131427347;
    /**
     * Each digit suffix makes its own row across the 52 letters. The row for 0 opens one above the
     * last value of the bare-name row, just as a1 opens at 2131427868, one above Z0's 2131427867.
     */
    public static int a0 = 2131427654;
    public static int a1 = 2131427868;
    public static int a2 = 2131427937;
    public static int a3 = 2131428143;
    public static int a4 = 2131428415;
    public static int a5 = 2131428567;
    public static int a6 = 2131428622;
    /**
     * a7 holds 2131428686, two above Z6's 2131428684. The row for 7 is therefore the only row that
     * does not open exactly one above the end of the row before it.
     */
    public static int a7 = 2131428686;
    /**
     * Only the letters a to j have an 8 suffix. Their row is the last and shortest, ending at j8
     * with 2131428951, the largest literal in the class. Every letter from k to Z stops at suffix
     * 7.
     */
    public static int a8 = 2131428795;

    /**
     * Fields that share a letter are not neighbours in value: b is 2131427348 but b0 is
     * 2131427655. This is because each suffix row starts only after the whole previous row.
     */
    public static int b = 2131427348;
    public static int b0 = 2131427655;
    public static int b1 = 2131427869;
    public static int b2 = 2131427964;
    public static int b3 = 2131428190;
    public static int b4 = 2131428416;
    public static int b5 = 2131428568;
    public static int b6 = 2131428623;
    public static int b7 = 2131428687;
    public static int b8 = 2131428796;

    public static int c = 2131427349;
    public static int c0 = 2131427656;
    public static int c1 = 2131427870;
    public static int c2 = 2131427965;
    public static int c3 = 2131428191;
    public static int c4 = 2131428417;
    public static int c5 = 2131428570;
    public static int c6 = 2131428624;
    /**
     * c7 jumps to 2131428730 from b7's 2131428687. Gaps like this appear throughout. The ascending
     * order only needs each value to exceed the one before it, not to follow it by exactly one.
     */
    public static int c7 = 2131428730;
    public static int c8 = 2131428797;

    public static int d = 2131427350;
    public static int d0 = 2131427657;
    public static int d1 = 2131427871;
    public static int d2 = 2131427966;
    public static int d3 = 2131428192;
    public static int d4 = 2131428418;
    public static int d5 = 2131428571;
    public static int d6 = 2131428625;
    public static int d7 = 2131428731;
    public static int d8 = 2131428798;

    public static int e = 2131427351;
    public static int e0 = 2131427658;
    public static int e1 = 2131427872;
    public static int e2 = 2131427967;
    public static int e3 = 2131428193;
    public static int e4 = 2131428419;
    public static int e5 = 2131428572;
    public static int e6 = 2131428626;
    public static int e7 = 2131428732;
    public static int e8 = 2131428799;

    public static int f = 2131427352;
    public static int f0 = 2131427659;
    public static int f1 = 2131427873;
    public static int f2 = 2131427968;
    public static int f3 = 2131428195;
    public static int f4 = 2131428420;
    public static int f5 = 2131428573;
    public static int f6 = 2131428627;
    public static int f7 = 2131428733;
    public static int f8 = 2131428800;

    public static int g = 2131427353;
    /**
     * g0 at 2131427709 is 50 above f0's 2131427659, another gap inside a row.
     */
    public static int g0 = 2131427709;
    public static int g1 = 2131427874;
    public static int g2 = 2131427969;
    public static int g3 = 2131428199;
    public static int g4 = 2131428421;
    public static int g5 = 2131428574;
    public static int g6 = 2131428628;
    public static int g7 = 2131428734;
    /**
     * In the short last row, f8 to g8, g8 to h8 and h8 to i8 step by 17, 87 and 46, while i8 and
     * j8 are adjacent at 2131428950 and 2131428951.
     */
    public static int g8 = 2131428817;

    /**
     * h at 2131427401 is 48 above g's 2131427353 and is the first gap in the bare-name row. The
     * values for a to g run one apart from 2131427347.
     */
    public static int h = 2131427401;
    public static int h0 = 2131427726;
    public static int h1 = 2131427875;
    public static int h2 = 2131427970;
    public static int h3 = 2131428200;
    public static int h4 = 2131428422;
    public static int h5 = 2131428575;
    public static int h6 = 2131428629;
    public static int h7 = 2131428735;
    public static int h8 = 2131428904;

    public static int i = 2131427402;
    public static int i0 = 2131427727;
    public static int i1 = 2131427876;
    public static int i2 = 2131427971;
    public static int i3 = 2131428201;
    public static int i4 = 2131428423;
    public static int i5 = 2131428576;
    public static int i6 = 2131428630;
    public static int i7 = 2131428736;
    public static int i8 = 2131428950;

    public static int j = 2131427405;
    public static int j0 = 2131427728;
    public static int j1 = 2131427877;
    public static int j2 = 2131427972;
    public static int j3 = 2131428202;
    public static int j4 = 2131428424;
    public static int j5 = 2131428577;
    public static int j6 = 2131428631;
    public static int j7 = 2131428737;
    public static int j8 = 2131428951;

    /**
     * From k onward each letter has nine fields, the bare name and suffixes 0 to 7, against ten
     * for a to j.
     */
    public static int k = 2131427416;
    public static int k0 = 2131427729;
    public static int k1 = 2131427878;
    public static int k2 = 2131427973;
    public static int k3 = 2131428203;
    public static int k4 = 2131428426;
    public static int k5 = 2131428578;
    public static int k6 = 2131428632;
    public static int k7 = 2131428738;

    public static int l = 2131427432;
    public static int l0 = 2131427730;
    public static int l1 = 2131427879;
    public static int l2 = 2131427974;
    public static int l3 = 2131428204;
    public static int l4 = 2131428427;
    public static int l5 = 2131428579;
    public static int l6 = 2131428633;
    public static int l7 = 2131428739;

    public static int m = 2131427524;
    public static int m0 = 2131427738;
    public static int m1 = 2131427880;
    public static int m2 = 2131427975;
    public static int m3 = 2131428205;
    public static int m4 = 2131428428;
    public static int m5 = 2131428580;
    public static int m6 = 2131428634;
    public static int m7 = 2131428744;

    public static int n = 2131427525;
    public static int n0 = 2131427739;
    public static int n1 = 2131427881;
    public static int n2 = 2131427976;
    public static int n3 = 2131428206;
    public static int n4 = 2131428429;
    public static int n5 = 2131428581;
    public static int n6 = 2131428635;
    public static int n7 = 2131428745;

    public static int o = 2131427542;
    public static int o0 = 2131427766;
    public static int o1 = 2131427882;
    public static int o2 = 2131427977;
    public static int o3 = 2131428207;
    public static int o4 = 2131428430;
    public static int o5 = 2131428582;
    public static int o6 = 2131428636;
    public static int o7 = 2131428746;

    public static int p = 2131427543;
    public static int p0 = 2131427767;
    public static int p1 = 2131427883;
    public static int p2 = 2131427978;
    public static int p3 = 2131428208;
    public static int p4 = 2131428431;
    public static int p5 = 2131428583;
    public static int p6 = 2131428638;
    public static int p7 = 2131428747;

    public static int q = 2131427544;
    public static int q0 = 2131427768;
    public static int q1 = 2131427884;
    public static int q2 = 2131427979;
    public static int q3 = 2131428209;
    public static int q4 = 2131428432;
    public static int q5 = 2131428584;
    public static int q6 = 2131428641;
    public static int q7 = 2131428748;

    public static int r = 2131427545;
    public static int r0 = 2131427769;
    public static int r1 = 2131427885;
    public static int r2 = 2131427980;
    /**
     * r3 at 2131428318 is 109 above q3's 2131428209. Row 3 stays ascending across this step and
     * continues one apart through z3.
     */
    public static int r3 = 2131428318;
    public static int r4 = 2131428433;
    public static int r5 = 2131428585;
    public static int r6 = 2131428642;
    public static int r7 = 2131428749;

    public static int s = 2131427546;
    public static int s0 = 2131427770;
    public static int s1 = 2131427886;
    public static int s2 = 2131427981;
    public static int s3 = 2131428319;
    public static int s4 = 2131428434;
    public static int s5 = 2131428586;
    public static int s6 = 2131428644;
    public static int s7 = 2131428750;

    public static int t = 2131427547;
    public static int t0 = 2131427771;
    public static int t1 = 2131427887;
    public static int t2 = 2131427982;
    public static int t3 = 2131428320;
    public static int t4 = 2131428435;
    public static int t5 = 2131428587;
    public static int t6 = 2131428645;
    public static int t7 = 2131428751;

    public static int u = 2131427548;
    public static int u0 = 2131427772;
    public static int u1 = 2131427888;
    public static int u2 = 2131427983;
    public static int u3 = 2131428321;
    public static int u4 = 2131428437;
    public static int u5 = 2131428589;
    public static int u6 = 2131428646;
    public static int u7 = 2131428752;

    public static int v = 2131427549;
    public static int v0 = 2131427773;
    public static int v1 = 2131427889;
    public static int v2 = 2131427984;
    public static int v3 = 2131428329;
    public static int v4 = 2131428438;
    public static int v5 = 2131428590;
    public static int v6 = 2131428647;
    public static int v7 = 2131428753;

    /**
     * w at 2131427614 follows v's 2131427549 by 65. From w through M the bare-name values then run
     * one apart up to 2131427630.
     */
    public static int w = 2131427614;
    public static int w0 = 2131427774;
    public static int w1 = 2131427890;
    public static int w2 = 2131427985;
    public static int w3 = 2131428330;
    public static int w4 = 2131428439;
    public static int w5 = 2131428591;
    public static int w6 = 2131428648;
    public static int w7 = 2131428754;

    public static int x = 2131427615;
    public static int x0 = 2131427775;
    public static int x1 = 2131427891;
    public static int x2 = 2131427986;
    public static int x3 = 2131428331;
    public static int x4 = 2131428440;
    public static int x5 = 2131428592;
    public static int x6 = 2131428651;
    public static int x7 = 2131428755;

    public static int y = 2131427616;
    public static int y0 = 2131427776;
    public static int y1 = 2131427892;
    public static int y2 = 2131427987;
    public static int y3 = 2131428332;
    public static int y4 = 2131428441;
    public static int y5 = 2131428593;
    public static int y6 = 2131428653;
    public static int y7 = 2131428756;

    public static int z = 2131427617;
    public static int z0 = 2131427777;
    public static int z1 = 2131427893;
    public static int z2 = 2131427988;
    public static int z3 = 2131428333;
    public static int z4 = 2131428442;
    public static int z5 = 2131428594;
    public static int z6 = 2131428654;
    public static int z7 = 2131428757;

    /**
     * The uppercase letters continue straight after lowercase z, which holds 2131427617, with A at
     * 2131427618. Java names are case-sensitive, so A and a, A0 and a0 and so on are separate
     * fields with unrelated values.
     */
    public static int A = 2131427618;
    public static int A0 = 2131427778;
    public static int A1 = 2131427894;
    public static int A2 = 2131427989;
    public static int A3 = 2131428336;
    public static int A4 = 2131428443;
    public static int A5 = 2131428595;
    public static int A6 = 2131428656;
    public static int A7 = 2131428758;

    public static int B = 2131427619;
    public static int B0 = 2131427779;
    public static int B1 = 2131427896;
    public static int B2 = 2131427990;
    public static int B3 = 2131428337;
    public static int B4 = 2131428444;
    public static int B5 = 2131428596;
    public static int B6 = 2131428659;
    public static int B7 = 2131428760;

    public static int C = 2131427620;
    public static int C0 = 2131427780;
    public static int C1 = 2131427897;
    public static int C2 = 2131427991;
    public static int C3 = 2131428338;
    public static int C4 = 2131428445;
    public static int C5 = 2131428597;
    public static int C6 = 2131428661;
    public static int C7 = 2131428761;

    public static int D = 2131427621;
    /**
     * D0 at 2131427825 is 45 above C0's 2131427780, one of the larger steps in row 0.
     */
    public static int D0 = 2131427825;
    public static int D1 = 2131427898;
    public static int D2 = 2131427992;
    public static int D3 = 2131428359;
    public static int D4 = 2131428446;
    public static int D5 = 2131428598;
    public static int D6 = 2131428662;
    public static int D7 = 2131428762;

    public static int E = 2131427622;
    public static int E0 = 2131427844;
    public static int E1 = 2131427899;
    public static int E2 = 2131428013;
    public static int E3 = 2131428361;
    public static int E4 = 2131428447;
    public static int E5 = 2131428599;
    public static int E6 = 2131428663;
    public static int E7 = 2131428763;

    public static int F = 2131427623;
    public static int F0 = 2131427847;
    public static int F1 = 2131427900;
    public static int F2 = 2131428014;
    public static int F3 = 2131428362;
    public static int F4 = 2131428448;
    public static int F5 = 2131428600;
    public static int F6 = 2131428664;
    public static int F7 = 2131428764;

    public static int G = 2131427624;
    public static int G0 = 2131427848;
    public static int G1 = 2131427901;
    public static int G2 = 2131428015;
    public static int G3 = 2131428363;
    public static int G4 = 2131428450;
    public static int G5 = 2131428601;
    public static int G6 = 2131428665;
    public static int G7 = 2131428765;

    public static int H = 2131427625;
    public static int H0 = 2131427849;
    public static int H1 = 2131427902;
    public static int H2 = 2131428016;
    public static int H3 = 2131428365;
    public static int H4 = 2131428451;
    public static int H5 = 2131428602;
    public static int H6 = 2131428666;
    public static int H7 = 2131428766;

    public static int I = 2131427626;
    public static int I0 = 2131427850;
    public static int I1 = 2131427903;
    public static int I2 = 2131428019;
    public static int I3 = 2131428366;
    public static int I4 = 2131428452;
    public static int I5 = 2131428603;
    public static int I6 = 2131428667;
    public static int I7 = 2131428772;

    public static int J = 2131427627;
    public static int J0 = 2131427851;
    public static int J1 = 2131427904;
    public static int J2 = 2131428067;
    public static int J3 = 2131428367;
    public static int J4 = 2131428454;
    public static int J5 = 2131428604;
    public static int J6 = 2131428668;
    public static int J7 = 2131428773;

    public static int K = 2131427628;
    public static int K0 = 2131427852;
    public static int K1 = 2131427905;
    public static int K2 = 2131428068;
    public static int K3 = 2131428368;
    public static int K4 = 2131428455;
    public static int K5 = 2131428605;
    public static int K6 = 2131428669;
    public static int K7 = 2131428774;

    public static int L = 2131427629;
    public static int L0 = 2131427853;
    public static int L1 = 2131427906;
    public static int L2 = 2131428069;
    public static int L3 = 2131428371;
    public static int L4 = 2131428456;
    public static int L5 = 2131428606;
    public static int L6 = 2131428670;
    public static int L7 = 2131428779;

    public static int M = 2131427630;
    public static int M0 = 2131427854;
    public static int M1 = 2131427907;
    public static int M2 = 2131428123;
    public static int M3 = 2131428374;
    public static int M4 = 2131428457;
    public static int M5 = 2131428607;
    public static int M6 = 2131428671;
    public static int M7 = 2131428780;

    public static int N = 2131427641;
    public static int N0 = 2131427855;
    public static int N1 = 2131427908;
    public static int N2 = 2131428124;
    public static int N3 = 2131428400;
    public static int N4 = 2131428458;
    public static int N5 = 2131428608;
    public static int N6 = 2131428672;
    public static int N7 = 2131428781;

    public static int O = 2131427642;
    public static int O0 = 2131427856;
    public static int O1 = 2131427909;
    public static int O2 = 2131428125;
    public static int O3 = 2131428401;
    public static int O4 = 2131428459;
    public static int O5 = 2131428609;
    public static int O6 = 2131428673;
    public static int O7 = 2131428782;

    public static int P = 2131427643;
    public static int P0 = 2131427857;
    public static int P1 = 2131427910;
    public static int P2 = 2131428126;
    public static int P3 = 2131428402;
    public static int P4 = 2131428460;
    public static int P5 = 2131428610;
    public static int P6 = 2131428674;
    public static int P7 = 2131428783;

    public static int Q = 2131427644;
    public static int Q0 = 2131427858;
    public static int Q1 = 2131427911;
    public static int Q2 = 2131428127;
    public static int Q3 = 2131428404;
    public static int Q4 = 2131428461;
    public static int Q5 = 2131428611;
    public static int Q6 = 2131428675;
    public static int Q7 = 2131428784;

    /**
     * This int field is named R, the same as the generated resource class. Inside this class a
     * bare R.id would resolve to this int and fail to compile, so the named fields below must
     * spell out the resource class by its full package path.
     */
    public static int R = 2131427645;
    public static int R0 = 2131427859;
    public static int R1 = 2131427912;
    public static int R2 = 2131428129;
    public static int R3 = 2131428405;
    public static int R4 = 2131428462;
    public static int R5 = 2131428612;
    public static int R6 = 2131428676;
    public static int R7 = 2131428785;

    public static int S = 2131427646;
    public static int S0 = 2131427860;
    public static int S1 = 2131427913;
    public static int S2 = 2131428130;
    public static int S3 = 2131428406;
    public static int S4 = 2131428463;
    public static int S5 = 2131428614;
    public static int S6 = 2131428677;
    public static int S7 = 2131428786;

    public static int T = 2131427647;
    public static int T0 = 2131427861;
    public static int T1 = 2131427914;
    public static int T2 = 2131428131;
    public static int T3 = 2131428407;
    public static int T4 = 2131428464;
    public static int T5 = 2131428615;
    public static int T6 = 2131428678;
    public static int T7 = 2131428788;

    public static int U = 2131427648;
    public static int U0 = 2131427862;
    /**
     * U1 at 2131427931 is 17 above T1's 2131427914. U1 through Z1 then run one apart to
     * 2131427936.
     */
    public static int U1 = 2131427931;
    public static int U2 = 2131428134;
    public static int U3 = 2131428408;
    public static int U4 = 2131428466;
    public static int U5 = 2131428616;
    public static int U6 = 2131428679;
    public static int U7 = 2131428789;

    public static int V = 2131427649;
    public static int V0 = 2131427863;
    public static int V1 = 2131427932;
    public static int V2 = 2131428135;
    public static int V3 = 2131428409;
    public static int V4 = 2131428467;
    public static int V5 = 2131428617;
    public static int V6 = 2131428680;
    public static int V7 = 2131428790;

    public static int W = 2131427650;
    public static int W0 = 2131427864;
    public static int W1 = 2131427933;
    public static int W2 = 2131428137;
    public static int W3 = 2131428411;
    public static int W4 = 2131428468;
    public static int W5 = 2131428618;
    public static int W6 = 2131428681;
    public static int W7 = 2131428791;

    public static int X = 2131427651;
    public static int X0 = 2131427865;
    public static int X1 = 2131427934;
    public static int X2 = 2131428138;
    public static int X3 = 2131428412;
    public static int X4 = 2131428469;
    public static int X5 = 2131428619;
    public static int X6 = 2131428682;
    public static int X7 = 2131428792;

    public static int Y = 2131427652;
    public static int Y0 = 2131427866;
    public static int Y1 = 2131427935;
    public static int Y2 = 2131428139;
    public static int Y3 = 2131428413;
    /**
     * Y4 jumps to 2131428565 from X4's 2131428469, a step of 96, and Z4 follows at 2131428566.
     */
    public static int Y4 = 2131428565;
    public static int Y5 = 2131428620;
    public static int Y6 = 2131428683;
    public static int Y7 = 2131428793;

    /**
     * Z closes the bare-name row at 2131427653, and a0 continues one higher.
     */
    public static int Z = 2131427653;
    public static int Z0 = 2131427867;
    public static int Z1 = 2131427936;
    public static int Z2 = 2131428142;
    public static int Z3 = 2131428414;
    public static int Z4 = 2131428566;
    public static int Z5 = 2131428621;
    public static int Z6 = 2131428684;
    /**
     * Z7 at 2131428794 ends row 7, the last full row. The short row of a8 to j8 resumes one higher
     * at 2131428795.
     */
    public static int Z7 = 2131428794;

    /**
     * The named fields begin here. Each one copies an R.id entry when this class is initialized.
     * Later writes to a field change neither R.id nor any other field holding the same id.
     * Distinct resource names in R.id get distinct ids, so two of these fields match the same view
     * only when they name the same entry.
     */
    public static int actionButton = com.welvelia.android.gen8.sfr.R.id.action_button;
    public static int actionIcon = com.welvelia.android.gen8.sfr.R.id.action_icon;
    public static int actionInfo = com.welvelia.android.gen8.sfr.R.id.action_info;
    public static int actionLabel = com.welvelia.android.gen8.sfr.R.id.action_label;
    /**
     * Names in this block are sorted alphabetically without regard to case, with an underscore
     * sorting before letters. For example, already_subscribe_link comes after actionLabel, and
     * DOWNLOAD_OVER_MOBILE_DATA comes before downloadImageView.
     */
    public static int already_subscribe_link = com.welvelia.android.gen8.sfr.R.id.already_subscribe_link;
    /**
     * audioEntry takes R.id.setting_audio_track, so the Java name and the layout's id name differ.
     * A search of the layout files has to use the resource name.
     */
    public static int audioEntry = com.welvelia.android.gen8.sfr.R.id.setting_audio_track;
    /**
     * brightness_progress_bar and brightness_text copy two different R.id entries, as do
     * volume_progress_bar and volume_text further down, so neither pair shares a value.
     */
    public static int brightness_progress_bar = com.welvelia.android.gen8.sfr.R.id.brightness_progress_bar;
    public static int brightness_text = com.welvelia.android.gen8.sfr.R.id.brightness_text;
    /**
     * The five confirm_dialog fields each copy an R.id entry of the same name, so any layout
     * holding those views can be matched field by field.
     */
    public static int confirm_dialog_cancel_button = com.welvelia.android.gen8.sfr.R.id.confirm_dialog_cancel_button;
    public static int confirm_dialog_icon = com.welvelia.android.gen8.sfr.R.id.confirm_dialog_icon;
    public static int confirm_dialog_message = com.welvelia.android.gen8.sfr.R.id.confirm_dialog_message;
    public static int confirm_dialog_ok_button = com.welvelia.android.gen8.sfr.R.id.confirm_dialog_ok_button;
    public static int confirm_dialog_title = com.welvelia.android.gen8.sfr.R.id.confirm_dialog_title;
    /**
     * contentContainer copies R.id.content_container: the Java name is camelCase while the
     * resource name uses underscores.
     */
    public static int contentContainer = com.welvelia.android.gen8.sfr.R.id.content_container;
    public static int details_bottom_barrier = com.welvelia.android.gen8.sfr.R.id.details_bottom_barrier;
    public static int details_cast = com.welvelia.android.gen8.sfr.R.id.details_cast;
    public static int details_center_guideline = com.welvelia.android.gen8.sfr.R.id.details_center_guideline;
    public static int details_cover = com.welvelia.android.gen8.sfr.R.id.details_cover;
    public static int details_duration = com.welvelia.android.gen8.sfr.R.id.details_duration;
    public static int details_genre = com.welvelia.android.gen8.sfr.R.id.details_genre;
    public static int details_heart_icon = com.welvelia.android.gen8.sfr.R.id.details_heart_icon;
    public static int details_rating = com.welvelia.android.gen8.sfr.R.id.details_rating;
    public static int details_share_icon = com.welvelia.android.gen8.sfr.R.id.details_share_icon;
    public static int details_star_icon = com.welvelia.android.gen8.sfr.R.id.details_star_icon;
    public static int details_subtitle = com.welvelia.android.gen8.sfr.R.id.details_subtitle;
    public static int details_title = com.welvelia.android.gen8.sfr.R.id.details_title;
    public static int details_top_barrier = com.welvelia.android.gen8.sfr.R.id.details_top_barrier;
    public static int details_year = com.welvelia.android.gen8.sfr.R.id.details_year;
    /**
     * This name is written in capitals like a constant, but like every field here it is not final.
     * It copies R.id.download_data_allow, the same entry that DOWNLOAD_OVER_MOBILE_DATA and
     * secondFlag copy. All three start equal, and a view with that id matches any of them.
     */
    public static int DOWNLOAD_DATA_ALLOW_ID = com.welvelia.android.gen8.sfr.R.id.download_data_allow;
    /**
     * Shares R.id.download_data_max_quality with firstFlag, so the two begin with the same value.
     */
    public static int DOWNLOAD_DATA_MAX_QUALITY_ID = com.welvelia.android.gen8.sfr.R.id.download_data_max_quality;
    /**
     * A second copy of R.id.download_data_allow. Each alias is a separate int, so assigning a new
     * value to one of the three leaves the other two at the generated id.
     */
    public static int DOWNLOAD_OVER_MOBILE_DATA = com.welvelia.android.gen8.sfr.R.id.download_data_allow;
    public static int downloadImageView = com.welvelia.android.gen8.sfr.R.id.download_image_view;
    public static int downloadProgressBar = com.welvelia.android.gen8.sfr.R.id.download_progress_bar;
    /**
     * Whatever its name suggests, the code gives it a view id: the same
     * R.id.download_data_max_quality entry as DOWNLOAD_DATA_MAX_QUALITY_ID.
     */
    public static int firstFlag = com.welvelia.android.gen8.sfr.R.id.download_data_max_quality;
    public static int followImageView = com.welvelia.android.gen8.sfr.R.id.follow_image_view;
    public static int footer_action_button = com.welvelia.android.gen8.sfr.R.id.footer_action_button;
    public static int footer_message = com.welvelia.android.gen8.sfr.R.id.footer_message;
    public static int headerTitle = com.welvelia.android.gen8.sfr.R.id.header_title;
    /**
     * An int id copied from R.id.hide_record_create_dialog, which can be reassigned despite the
     * capitalised name.
     */
    public static int HIDE_RECORD_CREATE_DIALOG = com.welvelia.android.gen8.sfr.R.id.hide_record_create_dialog;
    /**
     * The seven list_item fields copy R.id entries of the same names, covering leading, trailing
     * and action icons, two spacers, and the title and subtitle.
     */
    public static int list_item_action_icon = com.welvelia.android.gen8.sfr.R.id.list_item_action_icon;
    public static int list_item_leading_icon = com.welvelia.android.gen8.sfr.R.id.list_item_leading_icon;
    public static int list_item_spacer_end = com.welvelia.android.gen8.sfr.R.id.list_item_spacer_end;
    public static int list_item_spacer_start = com.welvelia.android.gen8.sfr.R.id.list_item_spacer_start;
    public static int list_item_subtitle = com.welvelia.android.gen8.sfr.R.id.list_item_subtitle;
    public static int list_item_title = com.welvelia.android.gen8.sfr.R.id.list_item_title;
    public static int list_item_trailing_icon = com.welvelia.android.gen8.sfr.R.id.list_item_trailing_icon;
    public static int logoImage = com.welvelia.android.gen8.sfr.R.id.logo_image;
    public static int logoName = com.welvelia.android.gen8.sfr.R.id.logo_name;
    /**
     * The six margin_picker fields each copy an R.id entry of the same name, from title and number
     * picker through checkbox, label, confirm and cancel.
     */
    public static int margin_picker_cancel = com.welvelia.android.gen8.sfr.R.id.margin_picker_cancel;
    public static int margin_picker_checkbox = com.welvelia.android.gen8.sfr.R.id.margin_picker_checkbox;
    public static int margin_picker_checkbox_label = com.welvelia.android.gen8.sfr.R.id.margin_picker_checkbox_label;
    public static int margin_picker_confirm = com.welvelia.android.gen8.sfr.R.id.margin_picker_confirm;
    public static int margin_picker_number_picker = com.welvelia.android.gen8.sfr.R.id.margin_picker_number_picker;
    public static int margin_picker_title = com.welvelia.android.gen8.sfr.R.id.margin_picker_title;
    /**
     * menuCancel and menuDelete copy R.id.action_cancel and R.id.action_delete. The menu prefix
     * appears only in the Java names, not in the resource names.
     */
    public static int menuCancel = com.welvelia.android.gen8.sfr.R.id.action_cancel;
    public static int menuDelete = com.welvelia.android.gen8.sfr.R.id.action_delete;
    public static int message_dialog_text = com.welvelia.android.gen8.sfr.R.id.message_dialog_text;
    public static int mini_guide_container = com.welvelia.android.gen8.sfr.R.id.mini_guide_container;
    public static int next_episode_image = com.welvelia.android.gen8.sfr.R.id.next_episode_image;
    public static int next_episode_next = com.welvelia.android.gen8.sfr.R.id.next_episode_next;
    public static int next_episode_previous = com.welvelia.android.gen8.sfr.R.id.next_episode_previous;
    public static int next_episode_progress = com.welvelia.android.gen8.sfr.R.id.next_episode_progress;
    public static int notificationLayout = com.welvelia.android.gen8.sfr.R.id.notification_layout;
    /**
     * OFFLINE_SETTING and PERSISTENT_SETTING, like the other capitalised fields, hold R.id values
     * and can be reassigned at run time.
     */
    public static int OFFLINE_SETTING = com.welvelia.android.gen8.sfr.R.id.offline_setting;
    /**
     * overlayEntry copies R.id.setting_player_overlay, another field whose name differs from its
     * resource.
     */
    public static int overlayEntry = com.welvelia.android.gen8.sfr.R.id.setting_player_overlay;
    public static int PERSISTENT_SETTING = com.welvelia.android.gen8.sfr.R.id.persistent_setting;
    /**
     * Because the sorting ignores case, the player_ fields and the capitalised PLAYER_ fields form
     * one run, with the capitalised ones placed among the rest by name.
     */
    public static int player_action_button = com.welvelia.android.gen8.sfr.R.id.player_action_button;
    public static int player_ad_button = com.welvelia.android.gen8.sfr.R.id.player_ad_button;
    public static int player_audio_button = com.welvelia.android.gen8.sfr.R.id.player_audio_button;
    public static int player_back_icon = com.welvelia.android.gen8.sfr.R.id.player_back_icon;
    public static int player_background = com.welvelia.android.gen8.sfr.R.id.player_background;
    public static int player_bottom_bar = com.welvelia.android.gen8.sfr.R.id.player_bottom_bar;
    public static int player_bottom_guideline = com.welvelia.android.gen8.sfr.R.id.player_bottom_guideline;
    public static int player_cast_button = com.welvelia.android.gen8.sfr.R.id.player_cast_button;
    public static int player_channel_down_button = com.welvelia.android.gen8.sfr.R.id.player_channel_down_button;
    public static int player_channel_number = com.welvelia.android.gen8.sfr.R.id.player_channel_number;
    public static int player_channel_up_button = com.welvelia.android.gen8.sfr.R.id.player_channel_up_button;
    public static int player_close_button = com.welvelia.android.gen8.sfr.R.id.player_close_button;
    public static int player_compose_view = com.welvelia.android.gen8.sfr.R.id.player_compose_view;
    public static int player_content_group = com.welvelia.android.gen8.sfr.R.id.player_content_group;
    public static int player_controls = com.welvelia.android.gen8.sfr.R.id.player_controls;
    public static int player_description = com.welvelia.android.gen8.sfr.R.id.player_description;
    public static int player_error_layout = com.welvelia.android.gen8.sfr.R.id.player_error_layout;
    public static int player_error_text = com.welvelia.android.gen8.sfr.R.id.player_error_text;
    public static int player_favorite_icon = com.welvelia.android.gen8.sfr.R.id.player_favorite_icon;
    public static int player_header = com.welvelia.android.gen8.sfr.R.id.player_header;
    public static int player_header_text = com.welvelia.android.gen8.sfr.R.id.player_header_text;
    public static int player_left_time = com.welvelia.android.gen8.sfr.R.id.player_left_time;
    public static int player_loading_bar = com.welvelia.android.gen8.sfr.R.id.player_loading_bar;
    public static int player_logo = com.welvelia.android.gen8.sfr.R.id.player_logo;
    public static int player_middle_guideline = com.welvelia.android.gen8.sfr.R.id.player_middle_guideline;
    /**
     * PLAYER_MODE_LEVEL3_ID and PLAYER_MODE_PLAYREADY_ID copy two different R.id entries and so
     * hold different ids. Neither is final, so code that picks between them must compare with if
     * and ==, not with switch case labels.
     */
    public static int PLAYER_MODE_LEVEL3_ID = com.welvelia.android.gen8.sfr.R.id.player_mode_level3;
    public static int PLAYER_MODE_PLAYREADY_ID = com.welvelia.android.gen8.sfr.R.id.player_mode_playready;
    public static int player_overlay = com.welvelia.android.gen8.sfr.R.id.player_overlay;
    public static int player_play_button = com.welvelia.android.gen8.sfr.R.id.player_play_button;
    public static int player_position = com.welvelia.android.gen8.sfr.R.id.player_position;
    public static int player_previous_button = com.welvelia.android.gen8.sfr.R.id.player_previous_button;
    public static int player_progress_frame = com.welvelia.android.gen8.sfr.R.id.player_progress_frame;
    public static int player_record_button = com.welvelia.android.gen8.sfr.R.id.player_record_button;
    public static int player_remote_view = com.welvelia.android.gen8.sfr.R.id.player_remote_view;
    public static int player_restart_button = com.welvelia.android.gen8.sfr.R.id.player_restart_button;
    public static int player_retry_button = com.welvelia.android.gen8.sfr.R.id.player_retry_button;
    public static int player_right_time = com.welvelia.android.gen8.sfr.R.id.player_right_time;
    public static int player_seek_bar = com.welvelia.android.gen8.sfr.R.id.player_seek_bar;
    public static int player_settings_button = com.welvelia.android.gen8.sfr.R.id.player_settings_button;
    public static int player_share_icon = com.welvelia.android.gen8.sfr.R.id.player_share_icon;
    public static int player_skip_button = com.welvelia.android.gen8.sfr.R.id.player_skip_button;
    public static int player_subtitle = com.welvelia.android.gen8.sfr.R.id.player_subtitle;
    public static int player_subtitle_button = com.welvelia.android.gen8.sfr.R.id.player_subtitle_button;
    public static int player_time_text = com.welvelia.android.gen8.sfr.R.id.player_time_text;
    public static int player_title = com.welvelia.android.gen8.sfr.R.id.player_title;
    public static int player_top_end_icon = com.welvelia.android.gen8.sfr.R.id.player_top_end_icon;
    public static int player_top_guideline = com.welvelia.android.gen8.sfr.R.id.player_top_guideline;
    public static int player_top_start_icon = com.welvelia.android.gen8.sfr.R.id.player_top_start_icon;
    /**
     * PLAYER_VIDEO_ZOOM_ID holds the id of R.id.player_video_zoom and follows the capitalised
     * naming used for a few entries.
     */
    public static int PLAYER_VIDEO_ZOOM_ID = com.welvelia.android.gen8.sfr.R.id.player_video_zoom;
    public static int player_view = com.welvelia.android.gen8.sfr.R.id.player_view;
    public static int player_volume_up_button = com.welvelia.android.gen8.sfr.R.id.player_volume_up_button;
    public static int promo_detail_compose_view = com.welvelia.android.gen8.sfr.R.id.promo_detail_compose_view;
    public static int purchase_button = com.welvelia.android.gen8.sfr.R.id.purchase_button;
    public static int rail_recycler = com.welvelia.android.gen8.sfr.R.id.rail_recycler;
    public static int rail_title = com.welvelia.android.gen8.sfr.R.id.rail_title;
    public static int RECORD_IN_ONE_CLICK_ID = com.welvelia.android.gen8.sfr.R.id.record_in_one_click;
    public static int recordImageView = com.welvelia.android.gen8.sfr.R.id.record_image_view;
    public static int recordProgressBar = com.welvelia.android.gen8.sfr.R.id.record_progress_bar;
    /**
     * Each of the ten digit fields is copied from its own R.id entry. This class states no
     * arithmetic link between them, so remote_button_0 plus a digit is not shown to equal the
     * matching field. Mapping a digit to its button means choosing the field.
     */
    public static int remote_button_0 = com.welvelia.android.gen8.sfr.R.id.remote_button_0;
    public static int remote_button_1 = com.welvelia.android.gen8.sfr.R.id.remote_button_1;
    public static int remote_button_2 = com.welvelia.android.gen8.sfr.R.id.remote_button_2;
    public static int remote_button_3 = com.welvelia.android.gen8.sfr.R.id.remote_button_3;
    public static int remote_button_4 = com.welvelia.android.gen8.sfr.R.id.remote_button_4;
    public static int remote_button_5 = com.welvelia.android.gen8.sfr.R.id.remote_button_5;
    public static int remote_button_6 = com.welvelia.android.gen8.sfr.R.id.remote_button_6;
    public static int remote_button_7 = com.welvelia.android.gen8.sfr.R.id.remote_button_7;
    public static int remote_button_8 = com.welvelia.android.gen8.sfr.R.id.remote_button_8;
    public static int remote_button_9 = com.welvelia.android.gen8.sfr.R.id.remote_button_9;
    public static int remote_button_delete = com.welvelia.android.gen8.sfr.R.id.remote_button_delete;
    public static int remote_channel_name = com.welvelia.android.gen8.sfr.R.id.remote_channel_name;
    public static int remote_channel_number = com.welvelia.android.gen8.sfr.R.id.remote_channel_number;
    /**
     * The ten search_results fields copy R.id entries of the same names, from the coordinator and
     * header down to the list and progress views.
     */
    public static int search_results_card = com.welvelia.android.gen8.sfr.R.id.search_results_card;
    public static int search_results_card_content = com.welvelia.android.gen8.sfr.R.id.search_results_card_content;
    public static int search_results_coordinator = com.welvelia.android.gen8.sfr.R.id.search_results_coordinator;
    public static int search_results_guideline = com.welvelia.android.gen8.sfr.R.id.search_results_guideline;
    public static int search_results_header = com.welvelia.android.gen8.sfr.R.id.search_results_header;
    public static int search_results_image = com.welvelia.android.gen8.sfr.R.id.search_results_image;
    public static int search_results_input = com.welvelia.android.gen8.sfr.R.id.search_results_input;
    public static int search_results_list = com.welvelia.android.gen8.sfr.R.id.search_results_list;
    public static int search_results_progress = com.welvelia.android.gen8.sfr.R.id.search_results_progress;
    public static int search_results_title = com.welvelia.android.gen8.sfr.R.id.search_results_title;
    /**
     * secondFlag is a third copy of R.id.download_data_allow, equal at start to
     * DOWNLOAD_DATA_ALLOW_ID and DOWNLOAD_OVER_MOBILE_DATA.
     */
    public static int secondFlag = com.welvelia.android.gen8.sfr.R.id.download_data_allow;
    /**
     * The settings_ fields copy R.id entries of the same names and keep the alphabetical order, so
     * settings_save_button sits between settings_quaternary and settings_secondary.
     */
    public static int settings_close_button = com.welvelia.android.gen8.sfr.R.id.settings_close_button;
    public static int settings_compose_view = com.welvelia.android.gen8.sfr.R.id.settings_compose_view;
    public static int settings_description = com.welvelia.android.gen8.sfr.R.id.settings_description;
    public static int settings_enable_check_box = com.welvelia.android.gen8.sfr.R.id.settings_enable_check_box;
    public static int settings_footer = com.welvelia.android.gen8.sfr.R.id.settings_footer;
    public static int settings_header = com.welvelia.android.gen8.sfr.R.id.settings_header;
    public static int settings_label = com.welvelia.android.gen8.sfr.R.id.settings_label;
    public static int settings_note = com.welvelia.android.gen8.sfr.R.id.settings_note;
    public static int settings_options = com.welvelia.android.gen8.sfr.R.id.settings_options;
    public static int settings_primary = com.welvelia.android.gen8.sfr.R.id.settings_primary;
    public static int settings_quaternary = com.welvelia.android.gen8.sfr.R.id.settings_quaternary;
    public static int settings_save_button = com.welvelia.android.gen8.sfr.R.id.settings_save_button;
    public static int settings_secondary = com.welvelia.android.gen8.sfr.R.id.settings_secondary;
    public static int settings_tertiary = com.welvelia.android.gen8.sfr.R.id.settings_tertiary;
    public static int settings_value = com.welvelia.android.gen8.sfr.R.id.settings_value;
    public static int settings_version = com.welvelia.android.gen8.sfr.R.id.settings_version;
    public static int shareImageView = com.welvelia.android.gen8.sfr.R.id.share_image_view;
    public static int sheetActions = com.welvelia.android.gen8.sfr.R.id.sheet_actions;
    public static int sheetSubtitle = com.welvelia.android.gen8.sfr.R.id.sheet_subtitle;
    public static int sheetTitle = com.welvelia.android.gen8.sfr.R.id.sheet_title;
    public static int SHOW_EPISODE_SYNOPSIS_ID = com.welvelia.android.gen8.sfr.R.id.show_episode_synopsis;
    public static int subscribe_button = com.welvelia.android.gen8.sfr.R.id.subscribe_button;
    /**
     * subtitleEntry and videoQualityEntry copy R.id.setting_subtitle and
     * R.id.setting_video_quality, matching the naming of audioEntry and overlayEntry.
     */
    public static int subtitleEntry = com.welvelia.android.gen8.sfr.R.id.setting_subtitle;
    public static int videoQualityEntry = com.welvelia.android.gen8.sfr.R.id.setting_video_quality;
    public static int volume_progress_bar = com.welvelia.android.gen8.sfr.R.id.volume_progress_bar;
    public static int volume_text = com.welvelia.android.gen8.sfr.R.id.volume_text;
    /**
     * This is the last field to be initialized. Once it is assigned, class initialization is
     * complete and every field holds its starting value.
     */
    public static int watchTrailerButton = com.welvelia.android.gen8.sfr.R.id.watch_trailer_button;
}
