/*
 * Holds two kinds of public static constants and no methods: int positions from 0 to 66, and int
 * arrays of ids. A caller picks one id by pairing an array with a position. A position is valid
 * only when it is below the length of the array it is applied to. The same id often sits at
 * different positions in different arrays, so a position belongs to one array and cannot be
 * carried over to another.
 */
package app.resources;

/**
 * Attribute id arrays and the positions of single attributes within them.
 */
public final class ResourceIds {

  /**
   * Each int here is a compile-time constant, so javac copies its value into every class that
   * reads it. Changing a value therefore takes effect only after those classes are recompiled.
   * Each value is a zero-based position, so it must be smaller than the length of the array it
   * indexes, or the read throws ArrayIndexOutOfBoundsException.
   */
  public static final int ID_1 = 13;
  /**
   * A position of 40 needs an array of at least 41 entries. STYLEABLE_1 has 29 entries and would
   * throw for it, while STYLEABLE_19, with 127 entries, can take it.
   */
  public static final int ID_2 = 40;
  /**
   * Equal values do not name the same id. Position 2 is 16842961 in STYLEABLE_55, but STYLEABLE_56
   * has only two entries, so position 2 there is out of range.
   */
  public static final int ID_3 = 2;
  public static final int ID_4 = 1;
  /**
   * Zero is the first entry of whatever array it is used with, and it is valid for every array in
   * this class except the two empty ones.
   */
  public static final int ID_5 = 0;
  public static final int ID_6 = 8;
  public static final int ID_7 = 17;
  public static final int ID_8 = 14;
  public static final int ID_9 = 41;
  public static final int ID_10 = 2;
  public static final int ID_11 = 1;
  public static final int ID_12 = 9;
  public static final int ID_13 = 18;
  public static final int ID_14 = 15;
  public static final int ID_15 = 2;
  public static final int ID_16 = 0;
  public static final int ID_17 = 10;
  public static final int ID_18 = 19;
  public static final int ID_19 = 16;
  public static final int ID_20 = 1;
  public static final int ID_21 = 1;
  public static final int ID_22 = 11;
  public static final int ID_23 = 20;
  public static final int ID_24 = 17;
  public static final int ID_25 = 2;
  public static final int ID_26 = 0;
  public static final int ID_27 = 2;
  public static final int ID_28 = 12;
  public static final int ID_29 = 21;
  public static final int ID_30 = 0;
  public static final int ID_31 = 18;
  public static final int ID_32 = 0;
  public static final int ID_33 = 3;
  public static final int ID_34 = 1;
  public static final int ID_35 = 3;
  public static final int ID_36 = 13;
  public static final int ID_37 = 22;
  public static final int ID_38 = 1;
  public static final int ID_39 = 19;
  public static final int ID_40 = 1;
  public static final int ID_41 = 4;
  public static final int ID_42 = 4;
  public static final int ID_43 = 14;
  public static final int ID_44 = 23;
  public static final int ID_45 = 2;
  public static final int ID_46 = 20;
  public static final int ID_47 = 3;
  public static final int ID_48 = 6;
  public static final int ID_49 = 5;
  public static final int ID_50 = 15;
  public static final int ID_51 = 24;
  public static final int ID_52 = 3;
  public static final int ID_53 = 0;
  public static final int ID_54 = 4;
  public static final int ID_55 = 7;
  public static final int ID_56 = 6;
  public static final int ID_57 = 16;
  public static final int ID_58 = 25;
  public static final int ID_59 = 4;
  public static final int ID_60 = 1;
  public static final int ID_61 = 5;
  public static final int ID_62 = 8;
  public static final int ID_63 = 7;
  public static final int ID_64 = 17;
  public static final int ID_65 = 26;
  public static final int ID_66 = 5;
  public static final int ID_67 = 2;
  public static final int ID_68 = 9;
  public static final int ID_69 = 8;
  public static final int ID_70 = 18;
  public static final int ID_71 = 27;
  public static final int ID_72 = 6;
  public static final int ID_73 = 9;
  public static final int ID_74 = 19;
  public static final int ID_75 = 28;
  public static final int ID_76 = 7;
  public static final int ID_77 = 0;
  public static final int ID_78 = 20;
  public static final int ID_79 = 29;
  public static final int ID_80 = 8;
  public static final int ID_81 = 0;
  public static final int ID_82 = 1;
  public static final int ID_83 = 0;
  public static final int ID_84 = 21;
  public static final int ID_85 = 30;
  public static final int ID_86 = 9;
  public static final int ID_87 = 1;
  public static final int ID_88 = 2;
  public static final int ID_89 = 1;
  public static final int ID_90 = 22;
  public static final int ID_91 = 31;
  public static final int ID_92 = 10;
  public static final int ID_93 = 2;
  public static final int ID_94 = 3;
  public static final int ID_95 = 2;
  public static final int ID_96 = 23;
  public static final int ID_97 = 32;
  public static final int ID_98 = 11;
  public static final int ID_99 = 3;
  public static final int ID_100 = 4;
  public static final int ID_101 = 3;
  public static final int ID_102 = 24;
  public static final int ID_103 = 33;
  public static final int ID_104 = 4;
  public static final int ID_105 = 5;
  public static final int ID_106 = 0;
  public static final int ID_107 = 4;
  public static final int ID_108 = 25;
  public static final int ID_109 = 34;
  public static final int ID_110 = 5;
  public static final int ID_111 = 6;
  public static final int ID_112 = 1;
  public static final int ID_113 = 5;
  public static final int ID_114 = 35;
  public static final int ID_115 = 0;
  public static final int ID_116 = 6;
  public static final int ID_117 = 7;
  public static final int ID_118 = 2;
  public static final int ID_119 = 6;
  public static final int ID_120 = 0;
  public static final int ID_121 = 36;
  public static final int ID_122 = 1;
  public static final int ID_123 = 7;
  public static final int ID_124 = 8;
  public static final int ID_125 = 3;
  public static final int ID_126 = 9;
  public static final int ID_127 = 1;
  public static final int ID_128 = 37;
  public static final int ID_129 = 2;
  public static final int ID_130 = 8;
  public static final int ID_131 = 9;
  public static final int ID_132 = 4;
  public static final int ID_133 = 10;
  public static final int ID_134 = 2;
  public static final int ID_135 = 38;
  public static final int ID_136 = 3;
  public static final int ID_137 = 9;
  public static final int ID_138 = 3;
  public static final int ID_139 = 39;
  public static final int ID_140 = 4;
  public static final int ID_141 = 10;
  public static final int ID_142 = 0;
  public static final int ID_143 = 0;
  public static final int ID_144 = 4;
  public static final int ID_145 = 40;
  public static final int ID_146 = 5;

  public static final int ID_147 = 11;
  public static final int ID_148 = 1;
  public static final int ID_149 = 0;
  public static final int ID_150 = 1;
  public static final int ID_151 = 5;
  public static final int ID_152 = 41;
  public static final int ID_153 = 6;
  public static final int ID_154 = 12;
  public static final int ID_155 = 2;
  public static final int ID_156 = 1;
  public static final int ID_157 = 2;
  public static final int ID_158 = 0;
  public static final int ID_159 = 6;
  public static final int ID_160 = 42;
  public static final int ID_161 = 7;
  public static final int ID_162 = 13;
  public static final int ID_163 = 0;
  public static final int ID_164 = 3;
  public static final int ID_165 = 2;
  public static final int ID_166 = 3;
  public static final int ID_167 = 1;
  public static final int ID_168 = 7;
  public static final int ID_169 = 43;
  public static final int ID_170 = 8;
  public static final int ID_171 = 14;
  public static final int ID_172 = 1;
  public static final int ID_173 = 4;
  public static final int ID_174 = 3;
  public static final int ID_175 = 4;
  public static final int ID_176 = 2;
  public static final int ID_177 = 8;
  public static final int ID_178 = 44;
  public static final int ID_179 = 9;
  public static final int ID_180 = 15;
  public static final int ID_181 = 5;
  public static final int ID_182 = 4;
  public static final int ID_183 = 5;
  public static final int ID_184 = 3;
  public static final int ID_185 = 9;
  public static final int ID_186 = 45;
  public static final int ID_187 = 10;
  public static final int ID_188 = 16;
  public static final int ID_189 = 0;
  public static final int ID_190 = 6;
  public static final int ID_191 = 6;
  public static final int ID_192 = 4;
  public static final int ID_193 = 10;
  public static final int ID_194 = 46;
  public static final int ID_195 = 11;
  public static final int ID_196 = 17;
  public static final int ID_197 = 1;
  public static final int ID_198 = 0;
  public static final int ID_199 = 7;
  public static final int ID_200 = 7;
  public static final int ID_201 = 5;
  public static final int ID_202 = 12;
  public static final int ID_203 = 47;
  public static final int ID_204 = 12;
  public static final int ID_205 = 18;
  public static final int ID_206 = 2;
  public static final int ID_207 = 1;
  public static final int ID_208 = 8;
  public static final int ID_209 = 8;
  public static final int ID_210 = 6;
  public static final int ID_211 = 14;
  public static final int ID_212 = 48;
  public static final int ID_213 = 13;
  public static final int ID_214 = 19;
  public static final int ID_215 = 3;
  public static final int ID_216 = 2;
  public static final int ID_217 = 9;
  public static final int ID_218 = 9;

  public static final int ID_219 = 7;
  public static final int ID_220 = 49;
  public static final int ID_221 = 14;
  public static final int ID_222 = 20;
  public static final int ID_223 = 4;
  public static final int ID_224 = 3;
  public static final int ID_225 = 10;
  public static final int ID_226 = 10;
  public static final int ID_227 = 8;
  public static final int ID_228 = 0;
  public static final int ID_229 = 50;
  public static final int ID_230 = 15;
  public static final int ID_231 = 21;
  public static final int ID_232 = 5;
  public static final int ID_233 = 4;
  public static final int ID_234 = 11;
  public static final int ID_235 = 9;
  public static final int ID_236 = 51;
  public static final int ID_237 = 22;
  public static final int ID_238 = 6;
  public static final int ID_239 = 5;
  public static final int ID_240 = 12;
  public static final int ID_241 = 0;
  public static final int ID_242 = 52;
  public static final int ID_243 = 0;
  public static final int ID_244 = 23;
  public static final int ID_245 = 7;
  public static final int ID_246 = 6;
  public static final int ID_247 = 0;
  public static final int ID_248 = 13;
  public static final int ID_249 = 1;
  public static final int ID_250 = 53;
  public static final int ID_251 = 0;
  public static final int ID_252 = 1;
  public static final int ID_253 = 24;
  public static final int ID_254 = 8;
  public static final int ID_255 = 7;
  public static final int ID_256 = 1;

  public static final int ID_257 = 2;
  public static final int ID_258 = 54;
  public static final int ID_259 = 1;
  public static final int ID_260 = 25;
  public static final int ID_261 = 9;
  public static final int ID_262 = 8;
  public static final int ID_263 = 2;
  public static final int ID_264 = 3;
  public static final int ID_265 = 55;
  public static final int ID_266 = 2;
  public static final int ID_267 = 0;
  public static final int ID_268 = 26;
  public static final int ID_269 = 10;
  public static final int ID_270 = 9;
  public static final int ID_271 = 3;
  public static final int ID_272 = 4;
  public static final int ID_273 = 56;
  public static final int ID_274 = 3;
  public static final int ID_275 = 1;
  public static final int ID_276 = 27;
  public static final int ID_277 = 11;
  public static final int ID_278 = 10;
  public static final int ID_279 = 5;
  public static final int ID_280 = 59;
  public static final int ID_281 = 4;
  public static final int ID_282 = 2;
  public static final int ID_283 = 28;
  public static final int ID_284 = 12;
  public static final int ID_285 = 11;
  public static final int ID_286 = 0;
  public static final int ID_287 = 6;
  public static final int ID_288 = 60;
  public static final int ID_289 = 5;
  public static final int ID_290 = 3;
  public static final int ID_291 = 29;
  public static final int ID_292 = 15;
  public static final int ID_293 = 12;
  public static final int ID_294 = 1;
  public static final int ID_295 = 7;
  public static final int ID_296 = 61;
  public static final int ID_297 = 6;
  public static final int ID_298 = 4;
  public static final int ID_299 = 30;
  public static final int ID_300 = 16;
  public static final int ID_301 = 13;
  public static final int ID_302 = 8;
  public static final int ID_303 = 62;
  public static final int ID_304 = 7;
  public static final int ID_305 = 5;
  public static final int ID_306 = 31;
  public static final int ID_307 = 14;
  public static final int ID_308 = 0;
  public static final int ID_309 = 0;
  public static final int ID_310 = 9;
  public static final int ID_311 = 63;
  public static final int ID_312 = 6;
  public static final int ID_313 = 32;
  public static final int ID_314 = 0;
  public static final int ID_315 = 15;
  public static final int ID_316 = 1;
  public static final int ID_317 = 0;
  public static final int ID_318 = 1;
  public static final int ID_319 = 10;
  /**
   * Values from 64 to 66 need arrays of 65 to 67 entries. STYLEABLE_130 has exactly 67, and
   * STYLEABLE_19 has 127.
   */
  public static final int ID_320 = 64;
  public static final int ID_321 = 7;
  public static final int ID_322 = 33;
  public static final int ID_323 = 16;
  public static final int ID_324 = 2;
  public static final int ID_325 = 11;
  public static final int ID_326 = 65;
  public static final int ID_327 = 0;
  public static final int ID_328 = 8;
  public static final int ID_329 = 34;
  public static final int ID_330 = 19;
  public static final int ID_331 = 3;
  public static final int ID_332 = 12;
  /**
   * 66 is the highest position declared in this class. It is the last valid index of
   * STYLEABLE_130, whose 67 entries run from index 0 to 66.
   */
  public static final int ID_333 = 66;
  public static final int ID_334 = 1;
  public static final int ID_335 = 9;
  public static final int ID_336 = 35;
  public static final int ID_337 = 20;
  public static final int ID_338 = 0;
  public static final int ID_339 = 4;
  public static final int ID_340 = 13;
  public static final int ID_341 = 2;
  public static final int ID_342 = 10;
  public static final int ID_343 = 36;
  public static final int ID_344 = 21;
  public static final int ID_345 = 1;

  public static final int ID_346 = 5;
  public static final int ID_347 = 14;
  public static final int ID_348 = 0;
  public static final int ID_349 = 11;
  public static final int ID_350 = 37;
  public static final int ID_351 = 0;
  public static final int ID_352 = 2;
  public static final int ID_353 = 6;
  public static final int ID_354 = 15;
  public static final int ID_355 = 1;
  public static final int ID_356 = 12;
  public static final int ID_357 = 39;
  public static final int ID_358 = 1;
  public static final int ID_359 = 0;

  public static final int ID_360 = 0;
  public static final int ID_361 = 7;
  public static final int ID_362 = 16;
  public static final int ID_363 = 2;

  /**
   * 29 ids, so valid positions run from 0 to 28. For example, 2130969722 is at index 22 here but
   * is the last entry, index 4, of STYLEABLE_119. Only final references are fixed: elements can
   * still be assigned, and every reader would see the change.
   */
  public static final int[] STYLEABLE_1 = {
      2130968654, 2130968661, 2130968662, 2130968951, 2130968952, 2130968953, 2130968954, 2130968955,
      2130968956, 2130968994, 2130969022, 2130969023, 2130969081, 2130969239, 2130969246, 2130969252,
      2130969253, 2130969258, 2130969279, 2130969315, 2130969501, 2130969657, 2130969722, 2130969742,
      2130969743, 2130969916, 2130969920, 2130970088, 2130970103
  };
  /**
   * Single id, so only position 0 is valid. The same id is also the first entry of STYLEABLE_43,
   * STYLEABLE_68 and STYLEABLE_101.
   */
  public static final int[] STYLEABLE_2 = {16842931};
  /**
   * 16843071 appears at different positions in different arrays: index 0 here and in STYLEABLE_27,
   * index 3 in STYLEABLE_130 and index 4 in STYLEABLE_133. This is why a position cannot be reused
   * across arrays.
   */
  public static final int[] STYLEABLE_3 = {16843071};
  /**
   * Empty array of length 0, so no position is valid and a loop over it runs zero times.
   * STYLEABLE_14 is a separate empty array, so comparing the two with == gives false.
   */
  public static final int[] STYLEABLE_4 = {};
  /**
   * Six ids. Positions 0 and 1 hold the same ids as in STYLEABLE_1, but position 2 holds
   * 2130968879 here and 2130968662 there, so a matching prefix does not make positions
   * interchangeable.
   */
  public static final int[] STYLEABLE_5 = {
      2130968654, 2130968661, 2130968879,
      2130969239, 2130969920, 2130970103
  };
  /**
   * Two ids, so valid positions are 0 and 1.
   */
  public static final int[] STYLEABLE_6 = {2130969111, 2130969285};
  /**
   * Eight ids, indexes 0 to 7. 16842994 is at index 0 here but at index 1 in both STYLEABLE_126
   * and STYLEABLE_140.
   */
  public static final int[] STYLEABLE_7 = {
      16842994,
      2130968724, 2130968727, 2130969489, 2130969490, 2130969652, 2130969858, 2130969864
  };
  /**
   * Same six ids in the same order as STYLEABLE_121, but the two are distinct array objects. ==
   * returns false, java.util.Arrays.equals returns true, and writing into one does not change the
   * other.
   */
  public static final int[] STYLEABLE_8 = {
      16843036, 16843156, 16843157, 16843158,
      16843532, 16843533
  };
  /**
   * Two ids. 16843161 is at index 1 here but at index 0 in STYLEABLE_10 and STYLEABLE_122.
   */
  public static final int[] STYLEABLE_9 = {16842960, 16843161};
  /**
   * Four ids, indexes 0 to 3. The first entry matches the only entry of STYLEABLE_122.
   */
  public static final int[] STYLEABLE_10 = {16843161, 16843849, 16843850, 16843851};
  /**
   * Eight ids. 2130969081 is at index 3 here, index 1 in STYLEABLE_22 and STYLEABLE_47, and index
   * 0 in STYLEABLE_46, which holds nothing else.
   */
  public static final int[] STYLEABLE_11 = {
      16842964, 16843919, 16844096, 2130969081,
      2130969112, 2130969454,
      2130969455, 2130969906
  };
  public static final int[] STYLEABLE_12 = {2130969897, 2130969898, 2130969902, 2130969903};
  public static final int[] STYLEABLE_13 = {2130969433, 2130969434, 2130969435};
  /**
   * Second empty array; like STYLEABLE_4, it admits no position at all.
   */
  public static final int[] STYLEABLE_14 = {};
  public static final int[] STYLEABLE_15 = {16843033, 2130969887, 2130970086, 2130970087};
  /**
   * Four ids. 16843074 is at index 0 here but at index 2 in STYLEABLE_124.
   */
  public static final int[] STYLEABLE_16 = {16843074, 2130970078, 2130970079, 2130970080};
  /**
   * Seven ids. 16842804 opens this array and also STYLEABLE_18, STYLEABLE_29, STYLEABLE_86,
   * STYLEABLE_131 and STYLEABLE_133.
   */
  public static final int[] STYLEABLE_17 = {
      16842804, 16843117, 16843118,
      16843119, 16843120, 16843666, 16843667
  };
  /**
   * 22 ids, indexes 0 to 21. Its last four ids, 2130969184, 2130969193, 2130969994 and 2130970050,
   * sit at indexes 18 to 21 here but at 12 to 15 in STYLEABLE_128, an offset of six.
   */
  public static final int[] STYLEABLE_18 = {
      16842804, 2130968647, 2130968648, 2130968649, 2130968650,
      2130968651, 2130969060,
      2130969061, 2130969062, 2130969063, 2130969065, 2130969066, 2130969067, 2130969068, 2130969085,
      2130969145, 2130969184, 2130969193, 2130969345, 2130969461, 2130969994, 2130970050
  };
  /**
   * 127 ids, valid positions 0 to 126. It is long enough for every position value in this class,
   * the highest being 66.
   */
  public static final int[] STYLEABLE_19 = {
      16842839, 16842926, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584,
      2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968593,
      2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601,
      2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609,
      2130968610, 2130968611, 2130968617, 2130968620, 2130968621, 2130968622, 2130968623, 2130968646,
      2130968693, 2130968716, 2130968717, 2130968718, 2130968719, 2130968720, 2130968729, 2130968730,
      2130968823, 2130968834, 2130968892, 2130968893, 2130968894, 2130968896, 2130968897, 2130968898,
      2130968899, 2130968917, 2130968919, 2130968930, 2130968966, 2130969013, 2130969018, 2130969019,
      2130969028, 2130969033, 2130969072, 2130969073, 2130969077, 2130969078, 2130969080, 2130969252,
      2130969272, 2130969485, 2130969486, 2130969487, 2130969488, 2130969491, 2130969492, 2130969493,
      2130969494, 2130969495, 2130969496, 2130969497, 2130969498, 2130969499, 2130969690, 2130969691,
      2130969692, 2130969721, 2130969723, 2130969750, 2130969772, 2130969773, 2130969774, 2130969802,
      2130969807, 2130969809, 2130969810, 2130969875, 2130969876, 2130969932, 2130970017, 2130970019,
      2130970020, 2130970021, 2130970023, 2130970024, 2130970025, 2130970026, 2130970038, 2130970039,
      2130970106, 2130970107, 2130970109, 2130970110, 2130970158, 2130970173, 2130970174, 2130970175,
      2130970176, 2130970177, 2130970178, 2130970179, 2130970180, 2130970181, 2130970182
  };
  /**
   * Twelve ids, indexes 0 to 11.
   */
  public static final int[] STYLEABLE_20 = {
      2130968655, 2130968665, 2130968666, 2130968668, 2130968669, 2130968670, 2130969254,
      2130969255, 2130969560, 2130969665, 2130970155, 2130970156
  };
  /**
   * Nine ids. Its last three are also in STYLEABLE_116, where 2130970118 sits at index 18 rather
   * than at index 6 as here.
   */
  public static final int[] STYLEABLE_21 = {
      16843065, 2130969244,
      2130969280, 2130969595, 2130969847, 2130969849, 2130970118, 2130970121, 2130970126
  };
  /**
   * Sixteen ids. 2130969680, 2130969683 and 2130969685 are at indexes 12 to 14 here but at 3 to 5
   * in STYLEABLE_60.
   */
  public static final int[] STYLEABLE_22 = {
      2130968663, 2130969081, 2130969129, 2130969130, 2130969131, 2130969132,
      2130969133, 2130969134, 2130969135, 2130969247, 2130969588, 2130969656,
      2130969680, 2130969683, 2130969685, 2130969784
  };
  public static final int[] STYLEABLE_23 = {16843072, 2130969309};
  /**
   * 22 ids. Indexes 13 to 19 hold the same seven ids, in the same order, as all of STYLEABLE_60. A
   * position into one array therefore maps to the other by subtracting 13; for example, 2130969689
   * is at 19 here and at 6 there.
   */
  public static final int[] STYLEABLE_24 = {
      16843039, 16843040, 16843840, 2130968663,
      2130968677, 2130968678, 2130968679,
      2130968680, 2130968681, 2130968683, 2130968684, 2130968685, 2130969200, 2130969509, 2130969511,
      2130969513, 2130969680, 2130969683, 2130969685, 2130969689, 2130969814, 2130969822
  };
  public static final int[] STYLEABLE_25 = {2130968629};
  public static final int[] STYLEABLE_26 = {2130969749, 2130969845};
  /**
   * Thirteen ids, with 2130968957 at index 8. STYLEABLE_115 adds 2130968959 and 2130968962, so
   * 2130968960 is at index 10 here but at index 3 there.
   */
  public static final int[] STYLEABLE_27 = {
      16843071, 16843072, 2130968799, 2130968800,
      2130968801, 2130968803, 2130968804, 2130968805,
      2130968957, 2130968958, 2130968960, 2130968961, 2130968963
  };
  /**
   * Four ids, indexes 0 to 3.
   */
  public static final int[] STYLEABLE_28 = {16843016, 2130968820, 2130968821, 2130968822};
  /**
   * 43 ids, valid positions 0 to 42.
   */
  public static final int[] STYLEABLE_29 = {
      16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968826,
      2130968827, 2130968831, 2130968832,
      2130968837, 2130968838, 2130968839, 2130968841, 2130968842,
      2130968843, 2130968844, 2130968845, 2130968846, 2130968847, 2130968852,
      2130968853, 2130968854, 2130968856, 2130968872, 2130968873, 2130968874,
      2130968875, 2130968876, 2130968877, 2130968878, 2130969097, 2130969245,
      2130969259, 2130969264, 2130969788, 2130969814
  , 2130969822, 2130969854, 2130970040, 2130970056
  };
  /**
   * Seven ids, indexes 0 to 6.
   */
  public static final int[] STYLEABLE_30 = {2130968825, 2130968848, 2130968849, 2130968850, 2130969811, 2130969865,
      2130969867};
  public static final int[] STYLEABLE_31 = { 2130969281, 2130969283, 2130969284};
  public static final int[] STYLEABLE_32 = { 2130968868, 2130968871 };
  public static final int[] STYLEABLE_33 = {2130968869, 2130969543, 2130969812};
  /**
   * 24 ids, valid positions 0 to 23.
   */
  public static final int[] STYLEABLE_34 = {
      2130968883, 2130968884, 2130968885, 2130968964, 2130969114, 2130969115, 2130969116,
      2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969128, 2130969195,
      2130969564, 2130969797, 2130969799, 2130969907, 2130970088, 2130970090, 2130970091, 2130970098,
      2130970101, 2130970105
  };
  public static final int[] STYLEABLE_35 = {2130969360, 2130969361};
  /**
   * Five ids. 16843173 is at index 0 here and in STYLEABLE_58, but at index 2 in STYLEABLE_98.
   */
  public static final int[] STYLEABLE_36 = {16843173, 16843551, 16844359, 2130968630, 2130969339};
  /**
   * Four ids. 16843015 and 2130968721 keep indexes 0 and 1 in STYLEABLE_79 as well, but 2130968731
   * moves from index 2 here to index 5 there.
   */
  public static final int[] STYLEABLE_37 = {16843015, 2130968721, 2130968731, 2130968732};
  /**
   * Shares long runs of ids with STYLEABLE_39, STYLEABLE_41 and STYLEABLE_66, but each has its own
   * gaps. For example, 2130969380 is here but missing from STYLEABLE_41, so every later shared id
   * sits one position earlier in that array.
   */
  public static final int[] STYLEABLE_38 = {
      16842948, 16842960, 16842972, 16842996, 16842997,
      16842999, 16843000,
      16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552,
      16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
      16843560, 16843701, 16843702, 16843770, 16843840, 2130968635, 2130968636,
      2130968672, 2130968673, 2130968674, 2130968818, 2130968938, 2130968939, 2130969059,
      2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170,
      2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969178,
      2130969179, 2130969180, 2130969181, 2130969182, 2130969235, 2130969362, 2130969363, 2130969364,
      2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969370, 2130969371,
      2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378, 2130969379,
      2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386,
      2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393,
      2130969394, 2130969395, 2130969396, 2130969397, 2130969398, 2130969399, 2130969400, 2130969401,
      2130969402, 2130969403, 2130969404, 2130969405, 2130969406, 2130969407, 2130969412,
      2130969413, 2130969417, 2130969418, 2130969419, 2130969420, 2130969421, 2130969422,
      2130969423, 2130969426, 2130969437, 2130969646, 2130969647, 2130969698, 2130969708,
      2130969714, 2130969744, 2130969745, 2130969746, 2130970129, 2130970131, 2130970133, 2130970163
  };
  /**
   * Same runs as its neighbours, but with its own extra ids near the start, such as 16842965 to
   * 16842969. A position taken from STYLEABLE_38 or STYLEABLE_41 does not carry over to this
   * array.
   */
  public static final int[] STYLEABLE_39 = {
      16842948, 16842965, 16842966, 16842967, 16842968,
      16842969, 16842972,
      16842996, 16842997, 16842998, 16842999, 16843000,
      16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700,
      16843701, 16843702, 16843840, 16844091, 16844092, 2130968672, 2130968673, 2130968674, 2130968818,
      2130968860, 2130968861, 2130968862, 2130968863, 2130968864, 2130968935, 2130968938, 2130968939,
      2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969171,
      2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969178, 2130969179,
      2130969180, 2130969181, 2130969182, 2130969235, 2130969353, 2130969362, 2130969363,
      2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969370, 2130969371,
      2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378,
      2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385,
      2130969386, 2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969392,
      2130969393, 2130969394, 2130969395, 2130969396, 2130969397, 2130969398, 2130969399,
      2130969400, 2130969401, 2130969402, 2130969403, 2130969404, 2130969405, 2130969406,
      2130969407, 2130969412, 2130969413, 2130969417, 2130969418, 2130969419, 2130969420,
      2130969421, 2130969422, 2130969423, 2130969426, 2130969431, 2130969437
  };
  public static final int[] STYLEABLE_40 = {2130968949, 2130969713};
  /**
   * Lacks 2130969380 and 2130969403, both present in STYLEABLE_38, so later shared ids sit at
   * lower indexes here than there.
   */
  public static final int[] STYLEABLE_41 = {
      16842948, 16842960, 16842972, 16842996, 16842997,
      16842999, 16843000,
      16843001, 16843002, 16843039, 16843040, 16843071, 16843072,
      16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
      16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
      2130968635, 2130968636, 2130968672, 2130968673, 2130968674, 2130968818, 2130968934,
      2130968938, 2130968939, 2130969011, 2130969059, 2130969164, 2130969165, 2130969166,
      2130969167, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173,
      2130969174, 2130969175, 2130969176, 2130969178, 2130969179, 2130969180, 2130969181,
      2130969182, 2130969235, 2130969362, 2130969363, 2130969364, 2130969365, 2130969366, 2130969367,
      2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969373, 2130969374,
      2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969381, 2130969382,
      2130969383, 2130969384, 2130969385, 2130969386, 2130969387, 2130969388, 2130969389, 2130969390,
      2130969391, 2130969392, 2130969393, 2130969394, 2130969395, 2130969396, 2130969397, 2130969398,
      2130969399, 2130969400, 2130969401, 2130969402, 2130969404, 2130969405, 2130969406, 2130969407,
      2130969412, 2130969413, 2130969417, 2130969418, 2130969419, 2130969420, 2130969421,
      2130969422, 2130969423, 2130969426, 2130969437, 2130969646, 2130969647, 2130969698, 2130969708,
      2130969714, 2130969746, 2130970131, 2130970133
  };
  public static final int[] STYLEABLE_42 = {2130969338, 2130969905};
  /**
   * Seven ids, indexes 0 to 6, starting with the same id as STYLEABLE_2.
   */
  public static final int[] STYLEABLE_43 = {16842931, 2130969357, 2130969358, 2130969359, 2130969408, 2130969424, 2130969425};
  /**
   * Eleven ids, indexes 0 to 10.
   */
  public static final int[] STYLEABLE_44 = {
      2130968644, 2130968988, 2130968989, 2130968990, 2130968991, 2130968992,
      2130968993, 2130968995, 2130968996, 2130968997, 2130969590
  };
  /**
   * Eight ids, indexes 0 to 7.
   */
  public static final int[] STYLEABLE_45 = { 2130968642, 2130968643, 2130968671, 2130968891, 2130969064, 2130969199, 2130969874, 2130970063 };
  public static final int[] STYLEABLE_46 = {2130969081};
  public static final int[] STYLEABLE_47 = { 2130968882, 2130969081, 2130969122, 2130969245, 2130969854,
      2130969859 };
  public static final int[] STYLEABLE_48 = {2130968675, 2130968676};
  /**
   * 17 ids. 2130968663 and 2130968664 sit together at indexes 1 and 2 here, at 6 and 7 in
   * STYLEABLE_74, and at 4 and 5 in STYLEABLE_118.
   */
  public static final int[] STYLEABLE_49 = {
      16842766, 2130968663, 2130968664, 2130968692, 2130969081, 2130969097, 2130969136,
      2130969137, 2130969245, 2130969257, 2130969562,
      2130969739, 2130969788, 2130969814, 2130969822, 2130969854, 2130970150
  };
  /**
   * Its only entry equals index 0 of STYLEABLE_48, so position 0 yields the same id from either
   * array.
   */
  public static final int[] STYLEABLE_50 = {2130968675};
  public static final int[] STYLEABLE_51 = {2130969326, 2130969483};
  /**
   * Seven consecutive ids, so the entry at index i equals the first entry plus i.
   */
  public static final int[] STYLEABLE_52 = {
      2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190,
      2130969191
  };
  /**
   * Ten ids, indexes 0 to 9.
   */
  public static final int[] STYLEABLE_53 = {
      16844082, 16844083, 16844095, 16844143, 16844144, 2130969183, 2130969192,
      2130969193, 2130969194, 2130970138
  };
  public static final int[] STYLEABLE_54 = {16843017, 16843264, 2130969196};
  /**
   * Three ids. STYLEABLE_56 drops the middle one, so 16842961 is at index 2 here but at index 1
   * there.
   */
  public static final int[] STYLEABLE_55 = {16842755, 16842960, 16842961};
  public static final int[] STYLEABLE_56 = {16842755, 16842961};
  /**
   * Twelve ids, indexes 0 to 11.
   */
  public static final int[] STYLEABLE_57 = {
      16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
      16843275, 16844048, 16844049, 16844050, 16844051
  };
  public static final int[] STYLEABLE_58 = {16843173, 16844052};
  /**
   * Fourteen ids, indexes 0 to 13.
   */
  public static final int[] STYLEABLE_59 = {
      2130968632, 2130968686, 2130968711, 2130968965, 2130968985, 2130969273, 2130969274, 2130969275,
      2130969276, 2130969677, 2130969790, 2130969791, 2130969793, 2130970165
  };
  public static final int[] STYLEABLE_60 = {2130969509, 2130969511, 2130969513, 2130969680, 2130969683, 2130969685, 2130969689};
  /**
   * 19 ids, beginning with ten consecutive ids from 16843551 to 16843560. 16843554 is therefore at
   * index 3 here, at index 1 in STYLEABLE_62 and STYLEABLE_64, and at index 2 in STYLEABLE_134.
   */
  public static final int[] STYLEABLE_61 = {
      16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557,
      16843558, 16843559, 16843560, 16843770, 16843840, 2130968987, 2130969198, 2130969646,
      2130969648, 2130970129, 2130970131, 2130970133
  };
  /**
   * 21 ids. The first 16 (indexes 0 to 15) match STYLEABLE_64 exactly, but index 16 is 2130970167
   * here and 2130970166 there. As a result, 2130970167 is at 16 here and at 17 there.
   */
  public static final int[] STYLEABLE_62 = {
      16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
      16843560, 16843770, 16843840, 2130968987, 2130969198, 2130969646, 2130969648,
      2130970131, 2130970133, 2130970167, 2130970168, 2130970169, 2130970170, 2130970171
  };
  /**
   * Twelve ids, indexes 0 to 11.
   */
  public static final int[] STYLEABLE_63 = {
      2130968987, 2130969059, 2130969198, 2130969336, 2130969648, 2130969698, 2130969700, 2130969701,
      2130969702, 2130969703, 2130969868, 2130970131
  };
  /**
   * 21 ids. It ends at 2130970170, where STYLEABLE_62 ends at 2130970171, so the two arrays are
   * the same length but differ in their last five positions.
   */
  public static final int[] STYLEABLE_64 = {
      16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
      16843560, 16843770, 16843840, 2130968987, 2130969198, 2130969646, 2130969648,
      2130970131, 2130970133, 2130970166, 2130970167, 2130970168, 2130970169, 2130970170
  };
  /**
   * Thirteen ids, indexes 0 to 12.
   */
  public static final int[] STYLEABLE_65 = {
      2130969198, 2130969648, 2130969649, 2130969650, 2130969667, 2130969669, 2130969670, 2130970135, 2130970136,
      2130970137, 2130970160, 2130970161, 2130970162
  };
  /**
   * Lacks 2130969396, which STYLEABLE_38 has, so each shared id after it sits at a lower index
   * here.
   */
  public static final int[] STYLEABLE_66 = {
      16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
      16843701, 16843702, 2130968672, 2130968673, 2130968674, 2130968818, 2130968938, 2130968939, 2130969235,
      2130969362, 2130969363, 2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 2130969369,
      2130969370, 2130969371, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376,
      2130969377, 2130969378, 2130969379, 2130969380, 2130969381, 2130969382, 2130969383,
      2130969384, 2130969385, 2130969386, 2130969387, 2130969388, 2130969389, 2130969390, 2130969391,
      2130969392, 2130969393, 2130969394, 2130969395, 2130969397, 2130969398, 2130969399,
      2130969400, 2130969401, 2130969402, 2130969403, 2130969404, 2130969405, 2130969406,
      2130969407, 2130969412, 2130969413, 2130969417, 2130969418, 2130969419, 2130969420,
      2130969421, 2130969422, 2130969423, 2130969426, 2130969437, 2130969561, 2130969566,
      2130969594, 2130969598
  };
  /**
   * Nine ids. 16842948 is at index 1 here but at index 0 in STYLEABLE_38, STYLEABLE_39,
   * STYLEABLE_41, STYLEABLE_66, STYLEABLE_110 and STYLEABLE_139.
   */
  public static final int[] STYLEABLE_67 = { 16842927, 16842948, 16843046, 16843047, 16843048,
      2130969023, 2130969031, 2130969586, 2130969853 };
  public static final int[] STYLEABLE_68 = {16842931, 16842996, 16842997, 16843137};
  public static final int[] STYLEABLE_69 = {2130969278, 2130969282};
  public static final int[] STYLEABLE_70 = {16843436, 16843437};
  public static final int[] STYLEABLE_71 = {2130968656, 2130968657, 2130968658, 2130968659};
  /**
   * Six consecutive ids, from 2130969515 to 2130969520.
   */
  public static final int[] STYLEABLE_72 = { 2130969515, 2130969516, 2130969517, 2130969518,
      2130969519, 2130969520 };
  public static final int[] STYLEABLE_73 = {16843296, 16843916, 2130969860, 2130969861, 2130969862, 2130969863};
  /**
   * 22 ids. 2130968973 is at index 8 here, while STYLEABLE_114 runs from 2130968968 to 2130968978
   * without it.
   */
  public static final int[] STYLEABLE_74 = {
      16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968663,
      2130968664, 2130968973, 2130969081,
      2130969258, 2130969260, 2130969261, 2130969262, 2130969265, 2130969266, 2130969788,
      2130969814, 2130969822, 2130969908, 2130969909, 2130970104
  };
  public static final int[] STYLEABLE_75 = {2130968824, 2130969811, 2130969867};
  /**
   * Ten ids, indexes 0 to 9.
   */
  public static final int[] STYLEABLE_76 = {
      16843277, 2130969000, 2130969001, 2130969002, 2130969003, 2130969663, 2130969751, 2130970183,
      2130970184, 2130970185
  };
  /**
   * Ten ids. 16843191 to 16843194 are at indexes 0 to 3 here but at 1 to 4 in STYLEABLE_74.
   */
  public static final int[] STYLEABLE_77 = {
      16843191, 16843192, 16843193, 16843194, 2130969307, 2130969319,
      2130969320, 2130969327, 2130969328,
      2130969332
  };
  /**
   * Thirteen ids, indexes 0 to 12.
   */
  public static final int[] STYLEABLE_78 = {
      16843237, 2130968802, 2130968826, 2130968828, 2130968829, 2130968830, 2130968831,
      2130969788, 2130969814, 2130969822, 2130969899, 2130969908, 2130969909
  };
  /**
   * Eleven ids. Its last, 2130970151, is at index 10 here, at index 1 in STYLEABLE_82, and is the
   * only entry of STYLEABLE_125.
   */
  public static final int[] STYLEABLE_79 = {
      16843015, 2130968721, 2130968723, 2130968725, 2130968726,
      2130968731, 2130968817, 2130968833, 2130969101, 2130969107, 2130970151
  };
  public static final int[] STYLEABLE_80 = {2130969900, 2130969901};
  public static final int[] STYLEABLE_81 = {
      2130969024, 2130969029,
      2130969030, 2130969032, 2130969346
  };
  public static final int[] STYLEABLE_82 = {2130968731, 2130970151};
  /**
   * 2130969814 and 2130969822 also appear as an adjacent pair in STYLEABLE_24, STYLEABLE_49,
   * STYLEABLE_74, STYLEABLE_78, STYLEABLE_115, STYLEABLE_118 and STYLEABLE_130, each time at
   * different indexes.
   */
  public static final int[] STYLEABLE_83 = {2130969814, 2130969822};
  public static final int[] STYLEABLE_84 = {
      2130970066, 2130970067, 2130970068, 2130970122,
      2130970123, 2130970124
  };
  /**
   * Differs from STYLEABLE_86 only at index 0, so positions 1 and 2 give the same ids in both
   * arrays.
   */
  public static final int[] STYLEABLE_85 = {16843958, 16844159, 2130969461};
  public static final int[] STYLEABLE_86 = {16842804, 16844159, 2130969461};
  public static final int[] STYLEABLE_87 = {2130968870, 2130969337};
  public static final int[] STYLEABLE_88 = {2130969502, 2130969504, 2130969656, 2130969917, 2130970089};
  /**
   * Six ids. 16843230 is at index 3 here and at index 5 in STYLEABLE_90. Index 5 here is 16843232,
   * while STYLEABLE_90 has 16843233 at index 7.
   */
  public static final int[] STYLEABLE_89 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
  /**
   * 23 ids, indexes 0 to 22.
   */
  public static final int[] STYLEABLE_90 = {
      16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233,
      16843234, 16843235, 16843236, 16843237, 16843375, 2130968592, 2130968612, 2130968614, 2130968631,
      2130968950, 2130969265, 2130969266, 2130969666, 2130969848, 2130970112
  };
  /**
   * Nine ids, indexes 0 to 8.
   */
  public static final int[] STYLEABLE_91 = {
      16842926, 16843052, 16843053, 16843054, 16843055,
      16843056, 16843057,
      2130969738, 2130969910
  };
  /**
   * Six consecutive ids, from 2130969599 to 2130969604.
   */
  public static final int[] STYLEABLE_92 = {
      2130969599, 2130969600, 2130969601, 2130969602, 2130969603, 2130969604
  };
  /**
   * Ten ids, indexes 0 to 9.
   */
  public static final int[] STYLEABLE_93 = {
      2130968635, 2130968636, 2130969059, 2130969645, 2130969647,
      2130969698, 2130969744, 2130969745, 2130969746, 2130970131
  };
  public static final int[] STYLEABLE_94 = {2130969668, 2130969671};
  public static final int[] STYLEABLE_95 = {2130968639, 2130968986, 2130969353, 2130969606, 2130969646, 2130969855};
  public static final int[] STYLEABLE_96 = {2130969004, 2130969354};
  public static final int[] STYLEABLE_97 = {2130969990, 2130969991, 2130969992};
  public static final int[] STYLEABLE_98 = {16843093, 16843097, 16843173, 2130969507, 2130969814};
  /**
   * Fourteen ids, indexes 0 to 13.
   */
  public static final int[] STYLEABLE_99 = {
      2130968663, 2130969081, 2130969305, 2130969306, 2130969311, 2130969312, 2130969316, 2130969317,
      2130969318, 2130969330, 2130969331, 2130969332, 2130969342, 2130969587
  };
  public static final int[] STYLEABLE_100 = {2130969238, 2130969314, 2130969589, 2130969680, 2130969689};
  /**
   * 35 ids, valid positions 0 to 34.
   */
  public static final int[] STYLEABLE_101 = {
      16842931, 16842964, 16842973, 16843039, 2130968695, 2130969029,
      2130969030, 2130969070, 2130969081,
      2130969238, 2130969306, 2130969308, 2130969310, 2130969311, 2130969312, 2130969313, 2130969318,
      2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969329,
      2130969332, 2130969333, 2130969587, 2130969814, 2130969822, 2130969911, 2130969912, 2130969913,
      2130969914, 2130970113
  };
  public static final int[] STYLEABLE_102 = {2130968867, 2130969988};
  /**
   * 19 ids, indexes 0 to 18.
   */
  public static final int[] STYLEABLE_103 = {
      2130968645, 2130969054, 2130969056, 2130969057, 2130969456, 2130969557, 2130969565,
      2130969651, 2130969661, 2130969673,
      2130969789, 2130969882, 2130969883, 2130969884, 2130969885, 2130969886, 2130970114, 2130970115, 2130970116
  };
  /**
   * 16843126 is at index 0 here and at index 1 in STYLEABLE_119.
   */
  public static final int[] STYLEABLE_104 = {16843126, 16843465, 2130969676};
  public static final int[] STYLEABLE_105 = {2130969896};
  public static final int[] STYLEABLE_106 = {16842972, 16843551, 2130969396, 2130969646, 2130970163};
  public static final int[] STYLEABLE_107 = {2130969543};
  public static final int[] STYLEABLE_108 = {2130969596, 2130970154};
  public static final int[] STYLEABLE_109 = {2130969679, 2130969688};
  /**
   * Twelve ids, indexes 0 to 11.
   */
  public static final int[] STYLEABLE_110 = {16842948, 16842987, 16842993, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969355, 2130969787, 2130969873, 2130969888};
  public static final int[] STYLEABLE_111 = {2130969287};
  public static final int[] STYLEABLE_112 = {2130968682};
  /**
   * 17 ids, indexes 0 to 16.
   */
  public static final int[] STYLEABLE_113 = {16842970, 16843039, 16843296, 16843364, 2130968872, 2130968933, 2130969005, 2130969201, 2130969267, 2130969352, 2130969747, 2130969748, 2130969800, 2130969801, 2130969915, 2130969924, 2130970164};
  /**
   * Ten ids that skip 2130968973, so index 5 is 2130968974 and not the first entry plus five.
   */
  public static final int[] STYLEABLE_114 = {2130968968, 2130968969, 2130968970, 2130968971, 2130968972, 2130968974, 2130968975, 2130968976, 2130968977, 2130968978};
  /**
   * Eleven ids, with 2130968957 to 2130968963 at indexes 0 to 6 and nothing missing in that span.
   */
  public static final int[] STYLEABLE_115 = {2130968957, 2130968958, 2130968959, 2130968960, 2130968961, 2130968962, 2130968963, 2130969814, 2130969822, 2130969908, 2130969909};
  /**
   * 22 ids, indexes 0 to 21.
   */
  public static final int[] STYLEABLE_116 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969236, 2130969237, 2130969340, 2130969341, 2130970064, 2130970065, 2130970069, 2130970070, 2130970071, 2130970075, 2130970076, 2130970077, 2130970081, 2130970118, 2130970119, 2130970120, 2130970125};
  public static final int[] STYLEABLE_117 = {2130969870, 2130969871, 2130969872};
  /**
   * Ten ids, indexes 0 to 9.
   */
  public static final int[] STYLEABLE_118 = {16843039, 2130968613, 2130968637, 2130968660, 2130968663, 2130968664, 2130969081, 2130969558, 2130969814, 2130969822};
  public static final int[] STYLEABLE_119 = {16842930, 16843126, 16843131, 16843362, 2130969722};
  /**
   * 2130968940 is at index 1 here and at index 0 in STYLEABLE_136.
   */
  public static final int[] STYLEABLE_120 = {16842960, 2130968940};
  /**
   * Same contents as STYLEABLE_8 but a separate array object.
   */
  public static final int[] STYLEABLE_121 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
  public static final int[] STYLEABLE_122 = {16843161};
  public static final int[] STYLEABLE_123 = {2130969006};
  /**
   * Fourteen ids, indexes 0 to 13.
   */
  public static final int[] STYLEABLE_124 = {16843044, 16843045, 16843074, 2130969857, 2130969881, 2130969928, 2130969929, 2130969933, 2130970072, 2130970073, 2130970074, 2130970117, 2130970127, 2130970128};
  public static final int[] STYLEABLE_125 = {2130970151};
  public static final int[] STYLEABLE_126 = {16842754, 16842994, 16843087};
  /**
   * 26 ids. The run from 2130969936 to 2130969957 is consecutive at indexes 0 to 21, but
   * 2130969958 and 2130969960 are absent. As a result, index 22 is 2130969959 and index 25 is
   * 2130969963.
   */
  public static final int[] STYLEABLE_127 = {
      2130969936, 2130969937, 2130969938, 2130969939, 2130969940, 2130969941,
      2130969942, 2130969943,
      2130969944, 2130969945, 2130969946, 2130969947, 2130969948, 2130969949, 2130969950,
      2130969951, 2130969952, 2130969953, 2130969954, 2130969955, 2130969956, 2130969957, 2130969959,
      2130969961, 2130969962, 2130969963
  };
  /**
   * Sixteen ids, indexes 0 to 15.
   */
  public static final int[] STYLEABLE_128 = {
      16842901, 16842902, 16842903, 16842904, 16842906,
      16842907, 16843105, 16843106,
      16843107, 16843108, 16843692, 16844165, 2130969184, 2130969193, 2130969994, 2130970050
  };
  public static final int[] STYLEABLE_129 = {2130970045};
  /**
   * 67 ids, valid positions 0 to 66.
   */
  public static final int[] STYLEABLE_130 = {
      16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968700,
      2130968701, 2130968702, 2130968703, 2130968704, 2130968705, 2130968706, 2130968707, 2130968708,
      2130968709, 2130968710, 2130968979, 2130968980, 2130968981, 2130968982, 2130968983, 2130968984,
      2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969102, 2130969103,
      2130969104, 2130969105, 2130969106, 2130969108, 2130969109, 2130969113, 2130969240, 2130969241,
      2130969242, 2130969243, 2130969248, 2130969249, 2130969250, 2130969251, 2130969693, 2130969694,
      2130969695, 2130969696, 2130969697, 2130969710, 2130969711, 2130969712, 2130969735, 2130969736,
      2130969737, 2130969814, 2130969822, 2130969891, 2130969892, 2130969893, 2130969894, 2130969895,
      2130969921, 2130969922, 2130969923
  };
  public static final int[] STYLEABLE_131 = {16842804, 2130969095, 2130969096};
  public static final int[] STYLEABLE_132 = {
      16842927, 16843072, 16843072 == 0 ? 0 : 2130968722, 2130968880, 2130968881, 2130968951, 2130968952,
      2130968953, 2130968954, 2130968955, 2130968956, 2130969501, 2130969503, 2130969559, 2130969587,
      2130969654, 2130969655, 2130969722, 2130969916, 2130969918, 2130969919, 2130970088, 2130970092,
      2130970093, 2130970094, 2130970095, 2130970096, 2130970097, 2130970099, 2130970100
  };
  /**
   * Eight ids. 16843071 is at index 4 here.
   */
  public static final int[] STYLEABLE_133 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968663};
  /**
   * Twelve ids, indexes 0 to 11.
   */
  public static final int[] STYLEABLE_134 = {
      16843552, 16843553, 16843554,
      16843555, 16843556,
      16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130970129
  };
  /**
   * Eleven ids, indexes 0 to 10.
   */
  public static final int[] STYLEABLE_135 = {16842960, 2130968652, 2130968936, 2130968937, 2130969075, 2130969354, 2130969643, 2130969698, 2130969889, 2130970130, 2130970132};
  public static final int[] STYLEABLE_136 = {2130968940, 2130969780, 2130969781, 2130969782, 2130969783};
  /**
   * Five ids, indexes 0 to 4.
   */
  public static final int[] STYLEABLE_137 = {16842752, 16842970, 2130969681, 2130969686, 2130970062};
  /**
   * Three ids. The last two keep the same order seen in STYLEABLE_49, STYLEABLE_74 and
   * STYLEABLE_118.
   */
  public static final int[] STYLEABLE_138 = {16842964, 2130968663, 2130968664};
  /**
   * Single id, so only position 0 is valid.
   */
  public static final int[] STYLEABLE_139 = {16842948};
  /**
   * Three ids. 16842994 is at index 1 here, as it is in STYLEABLE_126.
   */
  public static final int[] STYLEABLE_140 = {16842960, 16842994, 16842995};
}
