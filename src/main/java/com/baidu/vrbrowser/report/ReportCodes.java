/*
 * Declares data-report constants as named integers grouped by a prefix such as EVENT, TYPE,
 * SOURCE, ENTRY, ACTION, MODE, POSITION, RESULT, STATE, OPTION, STATUS, OPERATION or TAB. Each
 * name ends in its own value, so the name adds only the group. Values repeat across groups, so a
 * bare number cannot show which group it came from.
 */
package com.baidu.vrbrowser.report;

/**
 * 数据上报常量
 */
public interface ReportCodes {
    /**
     * Interface fields are implicitly public static final compile-time constants. A class may
     * implement ReportCodes to use the names unqualified, and callers compile in the number
     * itself, so a changed value here reaches a caller only after that caller is recompiled.
     */
    int EVENT_2250 = 2250;
    int EVENT_2251 = 2251;
    int EVENT_2252 = 2252;
    int EVENT_2253 = 2253;
    int EVENT_2254 = 2254;
    int EVENT_2255 = 2255;
    int EVENT_2256 = 2256;
    int EVENT_2257 = 2257;

    /**
     * TYPE values share 1 to 14 with SOURCE, ENTRY, POSITION and other groups; for example,
     * TYPE_3, SOURCE_3, ENTRY_3, POSITION_3, OPTION_3 and MODE_3 are all 3.
     */
    int TYPE_1 = 1;
    int TYPE_2 = 2;
    int TYPE_3 = 3;
    int TYPE_4 = 4;
    int TYPE_5 = 5;
    int TYPE_6 = 6;
    int TYPE_7 = 7;
    int TYPE_8 = 8;
    int TYPE_9 = 9;
    int TYPE_10 = 10;
    int TYPE_11 = 11;
    int TYPE_12 = 12;
    int TYPE_14 = 14;

    int SOURCE_1 = 1;
    int SOURCE_2 = 2;
    int SOURCE_3 = 3;
    int SOURCE_4 = 4;
    int SOURCE_5 = 5;
    int SOURCE_6 = 6;
    int SOURCE_7 = 7;
    int SOURCE_8 = 8;
    int SOURCE_9 = 9;
    int SOURCE_10 = 10;
    int SOURCE_11 = 11;
    int SOURCE_12 = 12;
    int SOURCE_14 = 14;
    int SOURCE_15 = 15;
    int SOURCE_16 = 16;
    int SOURCE_17 = 17;

    int ENTRY_1 = 1;
    int ENTRY_2 = 2;
    int ENTRY_3 = 3;
    int ENTRY_4 = 4;
    int ENTRY_5 = 5;
    int ENTRY_6 = 6;
    int ENTRY_7 = 7;
    int ENTRY_8 = 8;
    int ENTRY_9 = 9;
    int ENTRY_10 = 10;
    int ENTRY_11 = 11;
    int ENTRY_12 = 12;
    int ENTRY_13 = 13;
    int ENTRY_14 = 14;
    int ENTRY_15 = 15;
    int ENTRY_16 = 16;
    int ENTRY_17 = 17;
    int ENTRY_18 = 18;
    int ENTRY_19 = 19;
    int ENTRY_20 = 20;

    /**
     * EVENT constants are spread over several blocks and are not kept in ascending order; for
     * example, EVENT_1031 comes before EVENT_1029. Because each name carries its value, adding an
     * EVENT with an existing value repeats a name and fails to compile.
     */
    int EVENT_216 = 216;

    /**
     * ACTION values overlap other groups: ACTION_101 equals MODE_101, RESULT_101 and
     * OPERATION_101, and ACTION_1101 equals EVENT_1101. Since switch case labels must differ, one
     * switch cannot list two constants that share a value, such as ACTION_101 and RESULT_101.
     */
    int ACTION_101 = 101;
    int ACTION_102 = 102;
    int ACTION_103 = 103;
    int ACTION_104 = 104;
    int ACTION_105 = 105;
    int ACTION_106 = 106;
    int ACTION_107 = 107;
    int ACTION_108 = 108;
    int ACTION_109 = 109;
    int ACTION_110 = 110;
    int ACTION_111 = 111;
    int ACTION_112 = 112;
    int ACTION_113 = 113;
    int ACTION_114 = 114;
    int ACTION_115 = 115;
    int ACTION_116 = 116;
    int ACTION_117 = 117;
    int ACTION_118 = 118;
    int ACTION_119 = 119;
    int ACTION_120 = 120;
    /**
     * ACTION_242 and ACTION_1101 sit between ACTION_120 and ACTION_121, so declaration order does
     * not follow value order within this group either.
     */
    int ACTION_242 = 242;
    int ACTION_1101 = 1101;
    int ACTION_121 = 121;
    int ACTION_122 = 122;
    int ACTION_123 = 123;
    int ACTION_124 = 124;
    int ACTION_125 = 125;
    int ACTION_126 = 126;
    int ACTION_127 = 127;
    int ACTION_128 = 128;
    int ACTION_129 = 129;
    int ACTION_130 = 130;
    int ACTION_140 = 140;

    int EVENT_2001 = 2001;
    int EVENT_2002 = 2002;
    int EVENT_2003 = 2003;
    int EVENT_2004 = 2004;
    int EVENT_2005 = 2005;
    int EVENT_2006 = 2006;
    int EVENT_2007 = 2007;
    int EVENT_2008 = 2008;
    int EVENT_2009 = 2009;
    int EVENT_2010 = 2010;
    int EVENT_2011 = 2011;
    int EVENT_2012 = 2012;
    int EVENT_2013 = 2013;
    int EVENT_2014 = 2014;
    int EVENT_2100 = 2100;
    int EVENT_2101 = 2101;

    int EVENT_190 = 190;
    int EVENT_191 = 191;
    int EVENT_192 = 192;
    int EVENT_1032 = 1032;

    int EVENT_141 = 141;
    int EVENT_142 = 142;
    int EVENT_143 = 143;
    int EVENT_144 = 144;
    int EVENT_145 = 145;
    int EVENT_146 = 146;
    int EVENT_147 = 147;
    int EVENT_148 = 148;
    int EVENT_149 = 149;

    int EVENT_6001 = 6001;
    int EVENT_6002 = 6002;
    int EVENT_6003 = 6003;
    int EVENT_6004 = 6004;
    int EVENT_6005 = 6005;
    int EVENT_6006 = 6006;
    int EVENT_6007 = 6007;

    int EVENT_161 = 161;
    int EVENT_162 = 162;
    int EVENT_163 = 163;
    int EVENT_164 = 164;
    int EVENT_165 = 165;
    int EVENT_166 = 166;
    int EVENT_167 = 167;
    int EVENT_168 = 168;
    int EVENT_169 = 169;
    int EVENT_170 = 170;
    int EVENT_171 = 171;
    int EVENT_172 = 172;
    int EVENT_173 = 173;
    int EVENT_174 = 174;
    int EVENT_175 = 175;
    int EVENT_176 = 176;
    int EVENT_177 = 177;
    int EVENT_178 = 178;
    int EVENT_179 = 179;
    int EVENT_180 = 180;
    int EVENT_181 = 181;
    int EVENT_182 = 182;
    int EVENT_185 = 185;
    int EVENT_186 = 186;
    int EVENT_187 = 187;
    int EVENT_188 = 188;
    int EVENT_193 = 193;

    int EVENT_1031 = 1031;
    int EVENT_1029 = 1029;
    int EVENT_1030 = 1030;
    int EVENT_1043 = 1043;
    int EVENT_1034 = 1034;
    int EVENT_1033 = 1033;
    int EVENT_1035 = 1035;
    int EVENT_1036 = 1036;
    int EVENT_1037 = 1037;
    int EVENT_1042 = 1042;
    int EVENT_1040 = 1040;
    int EVENT_1039 = 1039;
    int EVENT_1038 = 1038;

    int MODE_3 = 3;
    int MODE_4 = 4;
    int MODE_5 = 5;
    int MODE_6 = 6;
    int MODE_7 = 7;
    int MODE_8 = 8;
    int MODE_9 = 9;
    int MODE_101 = 101;

    int POSITION_1 = 1;
    int POSITION_2 = 2;
    int POSITION_3 = 3;
    int POSITION_4 = 4;
    int POSITION_5 = 5;
    int POSITION_6 = 6;
    int POSITION_7 = 7;
    int POSITION_8 = 8;
    int POSITION_9 = 9;
    int POSITION_10 = 10;

    int RESULT_101 = 101;
    int RESULT_102 = 102;
    int RESULT_104 = 104;
    int RESULT_105 = 105;
    int RESULT_106 = 106;

    /**
     * STATE_301 has the same value as EVENT_301.
     */
    int STATE_301 = 301;
    int STATE_302 = 302;
    int STATE_303 = 303;
    int STATE_304 = 304;
    int STATE_305 = 305;
    int STATE_306 = 306;
    int STATE_307 = 307;

    int EVENT_1001 = 1001;
    int EVENT_1002 = 1002;
    int EVENT_1011 = 1011;
    int EVENT_1012 = 1012;
    int EVENT_1013 = 1013;

    int OPTION_1 = 1;
    int OPTION_2 = 2;
    int OPTION_3 = 3;

    int STATUS_1 = 1;
    int STATUS_2 = 2;

    /**
     * EVENT_1101 equals ACTION_1101 declared earlier, so a handler that receives 1101 cannot tell
     * from the value alone which of the two was meant.
     */
    int EVENT_1101 = 1101;

    int EVENT_5001 = 5001;
    int EVENT_5002 = 5002;
    int EVENT_5003 = 5003;
    int EVENT_5004 = 5004;

    int OPERATION_101 = 101;
    int OPERATION_102 = 102;
    int OPERATION_103 = 103;
    int OPERATION_104 = 104;
    int OPERATION_105 = 105;
    int OPERATION_106 = 106;
    int OPERATION_107 = 107;

    /**
     * TAB and EVENT constants are interleaved in this block, and the TAB values are unordered,
     * from TAB_6 and TAB_26 down to TAB_1. TAB_1, TAB_6 and TAB_11 repeat values used by TYPE,
     * SOURCE and ENTRY.
     */
    int TAB_6 = 6;
    int TAB_26 = 26;
    int EVENT_151 = 151;
    int EVENT_152 = 152;
    int TAB_11 = 11;
    int TAB_21 = 21;
    int TAB_22 = 22;
    int TAB_23 = 23;
    int TAB_24 = 24;
    int TAB_25 = 25;
    int EVENT_1102 = 1102;
    int EVENT_1103 = 1103;
    int TAB_27 = 27;
    int TAB_1 = 1;
    int TAB_28 = 28;
    int EVENT_1104 = 1104;
    int EVENT_1105 = 1105;
    int EVENT_1106 = 1106;
    int EVENT_1108 = 1108;
    int EVENT_1109 = 1109;
    int EVENT_1044 = 1044;

    int EVENT_1501 = 1501;
    int EVENT_1502 = 1502;
    int EVENT_1503 = 1503;

    int EVENT_1601 = 1601;
    int EVENT_1602 = 1602;
    int EVENT_1603 = 1603;
    int EVENT_1604 = 1604;
    int EVENT_1605 = 1605;
    int EVENT_1606 = 1606;
    int EVENT_1607 = 1607;
    int EVENT_1608 = 1608;

    int EVENT_1701 = 1701;
    int EVENT_1702 = 1702;
    int EVENT_1724 = 1724;
    int EVENT_1720 = 1720;
    int EVENT_1721 = 1721;
    int EVENT_1723 = 1723;

    int EVENT_2401 = 2401;
    int EVENT_2403 = 2403;
    int EVENT_2404 = 2404;

    int EVENT_2501 = 2501;
    int EVENT_2502 = 2502;
    int EVENT_2503 = 2503;
    int EVENT_2504 = 2504;
    int EVENT_2505 = 2505;

    int EVENT_2301 = 2301;
    int EVENT_2302 = 2302;
    int EVENT_2303 = 2303;
    int EVENT_2304 = 2304;
    int EVENT_2305 = 2305;

    /**
     * These EVENT values, ranging from 221 up to 9902, are grouped here without ordering; each
     * still equals the number in its name.
     */
    int EVENT_221 = 221;
    int EVENT_301 = 301;
    int EVENT_240 = 240;
    int EVENT_4010 = 4010;
    int EVENT_4011 = 4011;
    int EVENT_9901 = 9901;
    int EVENT_9902 = 9902;
}
