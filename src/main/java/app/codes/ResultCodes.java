/*
 * Declares a fixed set of named integer result codes inside a nested interface, so callers refer
 * to them as ResultCodes.Codes.CodeN. Each constant's value equals the digits in its name, and the
 * values run from 0 to 208. Interface fields initialised with literals are compile-time constants.
 * Compilers copy their values into the classes that use them, so changing a value here means
 * recompiling every class that reads it. Nothing else is declared; the interfaces only group the
 * constants.
 */
package app.codes;

/**
 * Declares no methods of its own; its only member is the Codes interface.
 */
public interface ResultCodes {
	/**
	 * A member interface is implicitly static, so Codes is reached as ResultCodes.Codes without
	 * any instance. The public static final modifiers below are what the language already applies
	 * to every interface field.
	 */
	public interface Codes {
		/**
		 * Declaration order is not numeric: the run from 24 to 49 comes first and lower values
		 * such as 0 and 1 appear later. Look a code up by its name, not by its position in this
		 * list.
		 */
		public static final int Code24 = 24;
		public static final int Code25 = 25;
		public static final int Code26 = 26;
		public static final int Code27 = 27;
		public static final int Code28 = 28;
		public static final int Code29 = 29;
		public static final int Code30 = 30;
		public static final int Code31 = 31;
		public static final int Code32 = 32;
		public static final int Code33 = 33;
		public static final int Code34 = 34;
		public static final int Code35 = 35;
		public static final int Code36 = 36;
		public static final int Code37 = 37;
		public static final int Code38 = 38;
		public static final int Code39 = 39;
		public static final int Code40 = 40;
		public static final int Code41 = 41;
		public static final int Code42 = 42;
		public static final int Code43 = 43;
		public static final int Code44 = 44;
		public static final int Code45 = 45;
		public static final int Code46 = 46;
		public static final int Code47 = 47;
		public static final int Code48 = 48;
		public static final int Code49 = 49;
		/**
		 * Code0 follows the 24 to 49 run rather than starting the list. Values are unique because
		 * each name is unique and each name matches its value.
		 */
		public static final int Code0 = 0;
		/**
		 * Since every value here is a distinct constant, any of these can serve as a case label in
		 * one switch without a duplicate-label error.
		 */
		public static final int Code81 = 81;
		public static final int Code82 = 82;
		public static final int Code193 = 193;
		public static final int Code83 = 83;
		public static final int Code194 = 194;
		public static final int Code84 = 84;
		public static final int Code85 = 85;
		public static final int Code86 = 86;
		public static final int Code184 = 184;
		public static final int Code87 = 87;
		public static final int Code88 = 88;
		public static final int Code89 = 89;
		public static final int Code90 = 90;
		public static final int Code91 = 91;
		public static final int Code92 = 92;
		public static final int Code93 = 93;
		public static final int Code94 = 94;
		public static final int Code208 = 208;
		public static final int Code95 = 95;
		public static final int Code96 = 96;
		public static final int Code97 = 97;
		public static final int Code98 = 98;
		public static final int Code99 = 99;
		public static final int Code100 = 100;
		public static final int Code101 = 101;
		public static final int Code102 = 102;
		/**
		 * Code50 starts a run up to 59, with 191 declared inside it; 60 through 65 are declared
		 * much further down.
		 */
		public static final int Code50 = 50;
		public static final int Code51 = 51;
		public static final int Code52 = 52;
		public static final int Code53 = 53;
		public static final int Code54 = 54;
		public static final int Code55 = 55;
		public static final int Code56 = 56;
		public static final int Code57 = 57;
		public static final int Code191 = 191;
		public static final int Code58 = 58;
		public static final int Code59 = 59;
		public static final int Code66 = 66;
		public static final int Code67 = 67;
		public static final int Code68 = 68;
		public static final int Code69 = 69;
		public static final int Code70 = 70;
		public static final int Code71 = 71;
		public static final int Code72 = 72;
		public static final int Code73 = 73;
		public static final int Code74 = 74;
		public static final int Code75 = 75;
		public static final int Code76 = 76;
		public static final int Code77 = 77;
		public static final int Code78 = 78;
		public static final int Code79 = 79;
		public static final int Code80 = 80;
		/**
		 * Code1 sits between the 80 and 129 runs. A new code needs a value not already used,
		 * because an equal value would make two codes indistinguishable in comparisons and
		 * switches.
		 */
		public static final int Code1 = 1;
		public static final int Code129 = 129;
		public static final int Code130 = 130;
		public static final int Code131 = 131;
		public static final int Code132 = 132;
		public static final int Code133 = 133;
		public static final int Code134 = 134;
		public static final int Code135 = 135;
		public static final int Code136 = 136;
		public static final int Code137 = 137;
		public static final int Code138 = 138;
		public static final int Code139 = 139;
		public static final int Code140 = 140;
		public static final int Code141 = 141;
		public static final int Code142 = 142;
		public static final int Code143 = 143;
		public static final int Code144 = 144;
		public static final int Code182 = 182;
		public static final int Code145 = 145;
		public static final int Code146 = 146;
		public static final int Code147 = 147;
		public static final int Code148 = 148;
		public static final int Code149 = 149;
		public static final int Code150 = 150;
		public static final int Code151 = 151;
		public static final int Code152 = 152;
		public static final int Code153 = 153;
		public static final int Code103 = 103;
		public static final int Code104 = 104;
		public static final int Code105 = 105;
		public static final int Code106 = 106;
		public static final int Code107 = 107;
		public static final int Code108 = 108;
		public static final int Code109 = 109;
		public static final int Code110 = 110;
		public static final int Code111 = 111;
		public static final int Code112 = 112;
		public static final int Code113 = 113;
		public static final int Code114 = 114;
		public static final int Code115 = 115;
		public static final int Code116 = 116;
		public static final int Code117 = 117;
		public static final int Code118 = 118;
		public static final int Code119 = 119;
		public static final int Code120 = 120;
		public static final int Code121 = 121;
		public static final int Code122 = 122;
		public static final int Code123 = 123;
		public static final int Code124 = 124;
		public static final int Code125 = 125;
		public static final int Code126 = 126;
		public static final int Code127 = 127;
		public static final int Code128 = 128;
		public static final int Code2 = 2;
		public static final int Code163 = 163;
		public static final int Code164 = 164;
		public static final int Code165 = 165;
		public static final int Code166 = 166;
		/**
		 * 185 and 186 are declared between 166 and 167, so numeric neighbours are not textual
		 * neighbours.
		 */
		public static final int Code185 = 185;
		public static final int Code186 = 186;
		public static final int Code167 = 167;
		public static final int Code187 = 187;
		public static final int Code205 = 205;
		public static final int Code206 = 206;
		public static final int Code168 = 168;
		public static final int Code189 = 189;
		public static final int Code188 = 188;
		public static final int Code192 = 192;
		public static final int Code169 = 169;
		public static final int Code170 = 170;
		public static final int Code171 = 171;
		public static final int Code172 = 172;
		public static final int Code173 = 173;
		public static final int Code174 = 174;
		public static final int Code175 = 175;
		public static final int Code176 = 176;
		public static final int Code177 = 177;
		public static final int Code190 = 190;
		public static final int Code178 = 178;
		public static final int Code179 = 179;
		public static final int Code154 = 154;
		public static final int Code155 = 155;
		public static final int Code181 = 181;
		public static final int Code156 = 156;
		public static final int Code157 = 157;
		public static final int Code158 = 158;
		public static final int Code159 = 159;
		public static final int Code160 = 160;
		public static final int Code161 = 161;
		public static final int Code162 = 162;
		public static final int Code60 = 60;
		public static final int Code195 = 195;
		public static final int Code203 = 203;
		public static final int Code196 = 196;
		public static final int Code197 = 197;
		public static final int Code198 = 198;
		public static final int Code199 = 199;
		public static final int Code200 = 200;
		public static final int Code201 = 201;
		public static final int Code61 = 61;
		public static final int Code202 = 202;
		public static final int Code62 = 62;
		public static final int Code63 = 63;
		public static final int Code64 = 64;
		public static final int Code204 = 204;
		public static final int Code65 = 65;
		/**
		 * Code3 is followed by 180 and 207, and only then by the run from 4 upward.
		 */
		public static final int Code3 = 3;
		public static final int Code180 = 180;
		public static final int Code207 = 207;
		public static final int Code4 = 4;
		public static final int Code5 = 5;
		public static final int Code6 = 6;
		public static final int Code7 = 7;
		public static final int Code8 = 8;
		public static final int Code9 = 9;
		public static final int Code10 = 10;
		public static final int Code11 = 11;
		public static final int Code12 = 12;
		public static final int Code13 = 13;
		public static final int Code14 = 14;
		public static final int Code15 = 15;
		public static final int Code16 = 16;
		public static final int Code17 = 17;
		public static final int Code18 = 18;
		public static final int Code19 = 19;
		/**
		 * Code183 is placed inside the run of low values, between 19 and 20.
		 */
		public static final int Code183 = 183;
		public static final int Code20 = 20;
		public static final int Code21 = 21;
		public static final int Code22 = 22;
		/**
		 * Code23 is the last constant declared, although the highest value, 208, is declared much
		 * earlier among the 90s.
		 */
		public static final int Code23 = 23;
	}
}
