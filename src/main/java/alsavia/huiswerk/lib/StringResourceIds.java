package alsavia.huiswerk.lib;

/**
 * Compile-time constants holding Android string resource ids, which MenuFragment passes to
 * getString. Each value must equal the id the resource build gave that string. A stale value makes
 * getString return a different string or throw Resources.NotFoundException. Because these are
 * static final ints, callers inline them when compiled, so changing a value here needs the callers
 * recompiled.
 */
public abstract class StringResourceIds {
	/**
	 * Upper-case entries run A to Z with the suffixes none, 0 and 1. Within each suffix series the
	 * values increase in letter order but are not consecutive. For example, stringA is 2131689543
	 * and stringB is 2131689563, a gap of 20. So no id can be derived from another by adding an
	 * offset. MenuFragment reads stringA1, stringF1, stringG1, stringH1, stringI1, stringJ1,
	 * stringT1, stringX and stringX0.
	 */
	public static final int stringA = 2131689543;
	public static final int stringA0 = 2131689636;
	public static final int stringA1 = 2131689803;
	public static final int stringB = 2131689563;
	public static final int stringB0 = 2131689637;
	public static final int stringB1 = 2131689807;
	public static final int stringC = 2131689564;
	public static final int stringC0 = 2131689638;
	public static final int stringC1 = 2131689808;
	public static final int stringD = 2131689567;
	public static final int stringD0 = 2131689639;
	public static final int stringD1 = 2131689809;
	public static final int stringE = 2131689568;
	public static final int stringE0 = 2131689640;
	public static final int stringE1 = 2131689810;
	public static final int stringF = 2131689570;
	public static final int stringF0 = 2131689641;
	public static final int stringF1 = 2131689811;
	public static final int stringG = 2131689571;
	public static final int stringG0 = 2131689642;
	public static final int stringG1 = 2131689812;
	public static final int stringH = 2131689572;
	public static final int stringH0 = 2131689643;
	public static final int stringH1 = 2131689813;
	public static final int stringI = 2131689573;
	public static final int stringI0 = 2131689644;
	public static final int stringI1 = 2131689814;
	public static final int stringJ = 2131689574;
	public static final int stringJ0 = 2131689645;
	public static final int stringJ1 = 2131689815;
	public static final int stringK = 2131689576;
	public static final int stringK0 = 2131689646;
	public static final int stringK1 = 2131689816;
	public static final int stringL = 2131689577;
	public static final int stringL0 = 2131689647;
	public static final int stringL1 = 2131689817;
	public static final int stringM = 2131689580;
	public static final int stringM0 = 2131689648;
	public static final int stringM1 = 2131689818;
	public static final int stringN = 2131689587;
	public static final int stringN0 = 2131689652;
	public static final int stringN1 = 2131689819;
	public static final int stringO = 2131689588;
	public static final int stringO0 = 2131689654;
	public static final int stringO1 = 2131689820;
	public static final int stringP = 2131689589;
	public static final int stringP0 = 2131689658;
	public static final int stringP1 = 2131689821;
	public static final int stringQ = 2131689590;
	public static final int stringQ0 = 2131689659;
	public static final int stringQ1 = 2131689822;
	public static final int stringR = 2131689591;
	public static final int stringR0 = 2131689660;
	public static final int stringR1 = 2131689823;
	public static final int stringS = 2131689592;
	public static final int stringS0 = 2131689661;
	public static final int stringS1 = 2131689832;
	public static final int stringT = 2131689593;
	public static final int stringT0 = 2131689663;
	public static final int stringT1 = 2131689833;
	public static final int stringU = 2131689594;
	public static final int stringU0 = 2131689664;
	public static final int stringU1 = 2131689843;
	public static final int stringV = 2131689597;
	public static final int stringV0 = 2131689667;
	public static final int stringV1 = 2131689844;
	public static final int stringW = 2131689599;
	public static final int stringW0 = 2131689668;
	public static final int stringW1 = 2131689845;
	public static final int stringX = 2131689601;
	public static final int stringX0 = 2131689669;
	public static final int stringX1 = 2131689847;
	public static final int stringY = 2131689604;
	public static final int stringY0 = 2131689670;
	public static final int stringY1 = 2131689848;
	public static final int stringZ = 2131689606;
	public static final int stringZ0 = 2131689672;
	public static final int stringZ1 = 2131689849;

	/**
	 * Lower-case entries have the suffixes none, 0, 1 and 2, except y and z, which stop at 1. Each
	 * series again rises in letter order with uneven gaps: stringLowerJ is 2131689481 and
	 * stringLowerK is 2131689511. MenuFragment reads stringLowerA0, stringLowerE0, stringLowerP2
	 * and stringLowerZ.
	 */
	public static final int stringLowerA = 2131689472;
	public static final int stringLowerA0 = 2131689607;
	public static final int stringLowerA1 = 2131689673;
	public static final int stringLowerA2 = 2131689850;
	public static final int stringLowerB = 2131689473;
	public static final int stringLowerB0 = 2131689608;
	public static final int stringLowerB1 = 2131689677;
	public static final int stringLowerB2 = 2131689851;
	public static final int stringLowerC = 2131689474;
	public static final int stringLowerC0 = 2131689609;
	public static final int stringLowerC1 = 2131689684;
	public static final int stringLowerC2 = 2131689852;
	public static final int stringLowerD = 2131689475;
	public static final int stringLowerD0 = 2131689610;
	public static final int stringLowerD1 = 2131689692;
	public static final int stringLowerD2 = 2131689853;
	public static final int stringLowerE = 2131689476;
	public static final int stringLowerE0 = 2131689611;
	public static final int stringLowerE1 = 2131689696;
	public static final int stringLowerE2 = 2131689854;
	public static final int stringLowerF = 2131689477;
	public static final int stringLowerF0 = 2131689612;
	public static final int stringLowerF1 = 2131689697;
	public static final int stringLowerF2 = 2131689855;
	public static final int stringLowerG = 2131689478;
	public static final int stringLowerG0 = 2131689613;
	public static final int stringLowerG1 = 2131689701;
	public static final int stringLowerG2 = 2131689858;
	public static final int stringLowerH = 2131689479;
	public static final int stringLowerH0 = 2131689614;
	public static final int stringLowerH1 = 2131689707;
	public static final int stringLowerH2 = 2131689861;
	public static final int stringLowerI = 2131689480;
	public static final int stringLowerI0 = 2131689615;
	public static final int stringLowerI1 = 2131689713;
	public static final int stringLowerI2 = 2131689863;
	public static final int stringLowerJ = 2131689481;
	public static final int stringLowerJ0 = 2131689616;
	public static final int stringLowerJ1 = 2131689714;
	public static final int stringLowerJ2 = 2131689865;
	public static final int stringLowerK = 2131689511;
	public static final int stringLowerK0 = 2131689617;
	public static final int stringLowerK1 = 2131689715;
	public static final int stringLowerK2 = 2131689869;
	public static final int stringLowerL = 2131689513;
	public static final int stringLowerL0 = 2131689620;
	public static final int stringLowerL1 = 2131689716;
	public static final int stringLowerL2 = 2131689870;
	public static final int stringLowerM = 2131689517;
	public static final int stringLowerM0 = 2131689621;
	public static final int stringLowerM1 = 2131689717;
	public static final int stringLowerM2 = 2131689871;
	public static final int stringLowerN = 2131689518;
	public static final int stringLowerN0 = 2131689622;
	public static final int stringLowerN1 = 2131689720;
	public static final int stringLowerN2 = 2131689873;
	public static final int stringLowerO = 2131689519;
	public static final int stringLowerO0 = 2131689623;
	public static final int stringLowerO1 = 2131689724;
	public static final int stringLowerO2 = 2131689874;
	public static final int stringLowerP = 2131689520;
	public static final int stringLowerP0 = 2131689624;
	public static final int stringLowerP1 = 2131689729;
	public static final int stringLowerP2 = 2131689875;
	public static final int stringLowerQ = 2131689521;
	public static final int stringLowerQ0 = 2131689625;
	public static final int stringLowerQ1 = 2131689730;
	public static final int stringLowerQ2 = 2131689877;
	public static final int stringLowerR = 2131689522;
	public static final int stringLowerR0 = 2131689626;
	public static final int stringLowerR1 = 2131689733;
	public static final int stringLowerR2 = 2131689879;
	public static final int stringLowerS = 2131689525;
	public static final int stringLowerS0 = 2131689627;
	public static final int stringLowerS1 = 2131689737;
	public static final int stringLowerS2 = 2131689880;
	public static final int stringLowerT = 2131689526;
	public static final int stringLowerT0 = 2131689629;
	public static final int stringLowerT1 = 2131689738;
	public static final int stringLowerT2 = 2131689881;
	public static final int stringLowerU = 2131689527;
	public static final int stringLowerU0 = 2131689630;
	public static final int stringLowerU1 = 2131689739;
	public static final int stringLowerU2 = 2131689883;
	public static final int stringLowerV = 2131689529;
	public static final int stringLowerV0 = 2131689631;
	public static final int stringLowerV1 = 2131689772;
	public static final int stringLowerV2 = 2131689886;
	public static final int stringLowerW = 2131689530;
	public static final int stringLowerW0 = 2131689632;
	public static final int stringLowerW1 = 2131689795;
	public static final int stringLowerW2 = 2131689896;
	public static final int stringLowerX = 2131689536;
	public static final int stringLowerX0 = 2131689633;
	public static final int stringLowerX1 = 2131689797;
	public static final int stringLowerX2 = 2131689898;
	public static final int stringLowerY = 2131689537;
	public static final int stringLowerY0 = 2131689634;
	public static final int stringLowerY1 = 2131689798;
	public static final int stringLowerZ = 2131689542;
	public static final int stringLowerZ0 = 2131689635;
	public static final int stringLowerZ1 = 2131689799;
}
