/*
 * Converts Chinese text to toneless lowercase pinyin with no separators, working left to right.
 * getSelling first tries a whole-word reading from the phrase map, whose longest key length bounds
 * matchPhrase. Otherwise convert looks the character up in the level2 map, and only then encodes
 * it to GB2312 and maps its position to a syllable by binary search over SYLLABLE_STARTS. Both
 * maps are filled once in the private constructor and shared through getInstance, so they are only
 * read after construction. Anything no step recognises is copied to the output unchanged.
 */
package com.dorrofen.arya.util;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 汉字转拼音（不带声调、小写、不加分隔），用于城市名的排序和按拼音搜索。
 * GB2312 一级汉字按拼音排列，所以用每个音节第一个字的位置（区位序号）做边界表，二分查找即可；
 * 地名里常见的二级汉字（及地名读音不同的字）另列一张表，几个多音字地名整词给出读音。其他字符原样保留。
 */
public class CharacterParser {

    /** 一级汉字在 GB2312 中的起止（高字节 0xB0-0xD7，低字节 0xA1-0xFE） */
    private static final int LEVEL1_FIRST = 0xB0A1;
    /**
     * Together with the low-byte check in convert, this bound keeps the computed index inside
     * level one. The last code gives (0xD7 - 0xB0) * 94 + (0xF9 - 0xA1) = 39 * 94 + 88 = 3754.
     */
    private static final int LEVEL1_LAST = 0xD7F9;

    /** 每个音节第一个汉字的序号：(高字节 - 0xB0) * 94 + (低字节 - 0xA1)，与 SYLLABLES 一一对应 */
    private static final int[] SYLLABLE_STARTS = {
            0, 2, 15, 24, 27, 36, 54, 62, 77, 89, 106, 121, 125, 131, 155, 167, 171, 175, 181, 190, 209, 220,
            221, 232, 239, 244, 249, 254, 256, 267, 270, 280, 293, 302, 308, 318, 333, 349, 354, 366, 382, 383,
            390, 396, 401, 408, 410, 422, 428, 429, 433, 436, 444, 447, 453, 459, 471, 486, 491, 503, 506, 513,
            532, 548, 557, 564, 573, 574, 584, 592, 606, 612, 616, 625, 637, 650, 651, 659, 667, 684, 695, 707,
            722, 737, 738, 739, 784, 786, 792, 803, 812, 822, 839, 840, 842, 849, 864, 873, 891, 897, 900, 911,
            914, 930, 933, 939, 940, 947, 966, 969, 978, 996, 998, 1002, 1007, 1016, 1023, 1041, 1050, 1055,
            1069, 1083, 1104, 1110, 1120, 1173, 1190, 1230, 1243, 1271, 1298, 1318, 1343, 1345, 1362, 1387,
            1394, 1404, 1415, 1419, 1424, 1430, 1437, 1441, 1456, 1460, 1462, 1466, 1470, 1477, 1482, 1486,
            1488, 1496, 1507, 1511, 1515, 1522, 1525, 1540, 1547, 1556, 1558, 1569, 1572, 1606, 1607, 1621,
            1632, 1645, 1650, 1662, 1676, 1687, 1696, 1702, 1736, 1742, 1744, 1751, 1763, 1772, 1778, 1787,
            1793, 1805, 1806, 1822, 1825, 1833, 1847, 1856, 1864, 1866, 1872, 1878, 1879, 1896, 1899, 1914,
            1921, 1926, 1929, 1930, 1935, 1936, 1938, 1939, 1940, 1951, 1958, 1960, 1962, 1969, 1970, 1976,
            1980, 1984, 1988, 1989, 1991, 1995, 1996, 2003, 2009, 2015, 2023, 2028, 2035, 2044, 2046, 2060,
            2077, 2081, 2085, 2087, 2092, 2101, 2109, 2110, 2125, 2161, 2164, 2186, 2194, 2209, 2214, 2225,
            2238, 2240, 2248, 2261, 2272, 2280, 2282, 2286, 2291, 2294, 2296, 2306, 2308, 2309, 2319, 2322,
            2332, 2334, 2337, 2339, 2341, 2344, 2348, 2352, 2355, 2359, 2362, 2363, 2364, 2373, 2375, 2391,
            2399, 2410, 2422, 2438, 2449, 2496, 2506, 2539, 2541, 2545, 2547, 2550, 2554, 2558, 2562, 2578,
            2586, 2590, 2602, 2605, 2616, 2619, 2627, 2636, 2645, 2663, 2676, 2687, 2688, 2692, 2707, 2715,
            2720, 2723, 2733, 2746, 2750, 2761, 2763, 2769, 2772, 2783, 2790, 2792, 2809, 2819, 2852, 2862,
            2865, 2874, 2903, 2938, 2951, 2977, 2997, 3015, 3036, 3046, 3061, 3068, 3077, 3096, 3106, 3112,
            3126, 3142, 3175, 3192, 3207, 3222, 3275, 3291, 3309, 3310, 3325, 3345, 3390, 3410, 3420, 3432,
            3435, 3442, 3446, 3449, 3463, 3467, 3468, 3469, 3473, 3487, 3493, 3510, 3525, 3535, 3545, 3561,
            3576, 3619, 3630, 3644, 3670, 3672, 3673, 3679, 3686, 3692, 3694, 3705, 3720, 3727, 3731, 3739,
            3741, 3745, 3747
    };

    /**
     * This array must have exactly one entry per SYLLABLE_STARTS element, in the same order,
     * because convert returns SYLLABLES[i] for the position i it finds there. The starts must also
     * stay ascending for the binary search to work.
     */
    private static final String[] SYLLABLES = (
            "a ai an ang ao ba bai ban bang bao bei ben beng bi bian biao bie bin bing bo bu ca cai can cang " +
            "cao ce ceng cha chai chan chang chao che chen cheng chi chong chou chu chuai chuan chuang chui " +
            "chun chuo ci cong cou cu cuan cui cun cuo da dai dan dang dao de deng di dian diao die ding diu " +
            "dong dou du duan dui dun duo e en er fa fan fang fei fen feng fo fou fu ga gai gan gang gao ge " +
            "gei gen geng gong gou gu gua guai guan guang gui gun guo ha hai han hang hao he hei hen heng " +
            "hong hou hu hua huai huan huang hui hun huo ji jia jian jiang jiao jie jin jing jiong jiu ju " +
            "juan jue jun ka kai kan kang kao ke ken keng kong kou ku kua kuai kuan kuang kui kun kuo la lai " +
            "lan lang lao le lei leng li lia lian liang liao lie lin ling liu long lou lu luan lue lun luo " +
            "ma mai man mang mao me mei men meng mi mian miao mie min ming miu mo mou mu na nai nan nang nao " +
            "ne nei nen neng ni nian niang niao nie nin ning niu nong nu nuan nue nuo o ou pa pai pan pang " +
            "pao pei pen peng pi pian piao pie pin ping po pou pu qi qia qian qiang qiao qie qin qing qiong " +
            "qiu qu quan que qun ran rang rao re ren reng ri rong rou ru ruan rui run ruo sa sai san sang " +
            "sao se sen seng sha shai shan shang shao she shen sheng shi shou shu shua shuai shuan shuang " +
            "shui shun shuo si song sou su suan sui sun suo ta tai tan tang tao te teng ti tian tiao tie " +
            "ting tong tou tu tuan tui tun tuo wa wai wan wang wei wen weng wo wu xi xia xian xiang xiao xie " +
            "xin xing xiong xiu xu xuan xue xun ya yan yang yao ye yi yin ying yo yong you yu yuan yue yun " +
            "za zai zan zang zao ze zei zen zeng zha zhai zhan zhang zhao zhe zhen zheng zhi zhong zhou zhu " +
            "zhua zhuai zhuan zhuang zhui zhun zhuo zi zong zou zu zuan zui zun zuo").split(" ");

    /** 地名常用的二级汉字，以及地名里读音与 GB2312 排序读音不同的字（都 du、藏 zang） */
    private static final String LEVEL2_CHARS =
            "都du 藏zang 亳bo 儋dan 圳zhen 泸lu 漯luo 濮pu 莞guan 衢qu 邛qiong 郫pi 崂lao 邳pi 沭shu 盱xu 眙yi 泗si 睢sui 砀dang " +
            "濉sui 歙she 黟yi 婺wu 嵊sheng 瓯ou 鄞yin 缙jin 莒ju 郯tan 茌chi 莘shen 郓yun 鄄juan 邙mang 郾yan 淇qi " +
            "渑mian 荥xing 郏jia 綦qi 邕yong 鄱po 耒lei 攸you 醴li 溆xu 沅yuan 芷zhi 汨mi 浏liu 岑cen 涿zhuo 栾luan " +
            "藁gao 泾jing 邺ye 琊ya 骅hua 鄚mao 兖yan 滕teng 峄yi 崮gu 汶wen 嶂zhang 颍ying 谯qiao 濠hao 枞zong 浠xi " +
            "蕲qi 秭zi 夔kui 珙gong 筠jun 崃lai 蓥ying 阆lang 梓zi 潼tong 犍qian 沐mu 佤wa 祜hu 仡ge 僮zhuang 畲she " +
            "鄯shan 耆qi 伽jia";

    /** 多音字地名的整词读音 */
    private static final String PHRASES =
            "重庆:chongqing 蚌埠:bengbu 六安:luan 番禺:panyu 蔚县:yuxian 单县:shanxian 铅山:yanshan 洪洞:hongtong " +
            "尉犁:yuli 浚县:xunxian 东阿:donge 黄陂:huangpi 涡阳:guoyang 乐亭:laoting 乐清:yueqing 筠连:junlian";

    /**
     * Created lazily by getInstance under the class lock, so the constructor's string parsing runs
     * once per process.
     */
    private static CharacterParser sInstance;

    /**
     * Per-character readings are checked before the GB2312 lookup, so an entry here overrides the
     * table result for that character.
     */
    private final Map<Character, String> level2 = new HashMap<Character, String>();
    /**
     * Whole-word readings, keyed by the word. Every current PHRASES key has two characters, so
     * maxPhraseLength is 2 and matchPhrase tries nothing longer.
     */
    private final Map<String, String> phrases = new HashMap<String, String>();
    private int maxPhraseLength;

    /**
     * Each LEVEL2_CHARS item is one character followed by its syllable, so charAt(0) is the key
     * and the rest is the value. A repeated character keeps the later entry. Items are split on
     * single spaces, so an empty item from a doubled space would make charAt(0) throw.
     */
    private CharacterParser() {
        for (String item : LEVEL2_CHARS.split(" ")) {
            level2.put(item.charAt(0), item.substring(1));
        }
        // Each PHRASES item must contain ':'. Without it, indexOf gives -1 and substring(0, -1)
        // throws during construction.
        for (String item : PHRASES.split(" ")) {
            int sep = item.indexOf(':');
            String word = item.substring(0, sep);
            phrases.put(word, item.substring(sep + 1));
            maxPhraseLength = Math.max(maxPhraseLength, word.length());
        }
    }

    /**
     * synchronized keeps the lazy creation to a single instance when several threads call first.
     * Every later call still takes the lock.
     */
    public static synchronized CharacterParser getInstance() {
        if (sInstance == null) {
            sInstance = new CharacterParser();
        }
        return sInstance;
    }

    /**
     * 把一段文字转成拼音，例如 "苏州" -> "suzhou"；非汉字原样保留，无法识别的汉字也原样保留。
     */
    public String getSelling(String chs) {
        // null gives an empty string rather than throwing, so the result can be sorted or searched
        // directly.
        if (chs == null) {
            return "";
        }
        StringBuilder buffer = new StringBuilder();
        int i = 0;
        while (i < chs.length()) {
            // Phrases win over single characters. "重庆" matched at i appends "chongqing" and
            // advances i by 2, so neither character is converted alone.
            String phrase = matchPhrase(chs, i);
            if (phrase != null) {
                buffer.append(phrases.get(phrase));
                i += phrase.length();
                continue;
            }
            char c = chs.charAt(i);
            String spell = convert(c);
            // Unrecognised characters, including ASCII letters and digits, are kept as-is, so the
            // output can mix pinyin and original text.
            buffer.append(spell != null ? spell : String.valueOf(c));
            i++;
        }
        return buffer.toString();
    }

    private String matchPhrase(String text, int start) {
        // The longest candidate is tried first, so a longer phrase beats a shorter one starting at
        // the same place. len never goes below 2 or past the remaining length, so at the last
        // character the loop does not run and null is returned.
        for (int len = Math.min(maxPhraseLength, text.length() - start); len >= 2; len--) {
            String word = text.substring(start, start + len);
            if (phrases.containsKey(word)) {
                return word;
            }
        }
        return null;
    }

    /** 单个汉字的拼音；不是已知汉字时返回 null */
    private String convert(char c) {
        // ASCII is never looked up. Returning null makes getSelling copy the character unchanged.
        if (c < 0x80) {
            return null;
        }
        // This lookup runs before encoding so the listed readings replace whatever the level-one
        // table would give for those characters.
        String spell = level2.get(c);
        if (spell != null) {
            return spell;
        }
        int code = gb2312Code(c);
        // Rejects codes outside the level-one block and low bytes outside 0xA1-0xFE. The -1
        // returned by gb2312Code fails the first test.
        if (code < LEVEL1_FIRST || code > LEVEL1_LAST || (code & 0xFF) < 0xA1 || (code & 0xFF) > 0xFE) {
            return null;
        }
        // Characters are numbered in rows of 94. For example, code 0xB1A1 gives (0xB1 - 0xB0) * 94
        // + (0xA1 - 0xA1) = 94.
        int index = ((code >> 8) - 0xB0) * 94 + ((code & 0xFF) - 0xA1);
        int low = 0;
        int high = SYLLABLE_STARTS.length - 1;
        // Finds the last position whose start is at most index, which is the syllable block that
        // contains it. mid rounds up so that low = mid still makes progress when high = low + 1.
        // Example with starts 0, 2, 15 and index 10: mid 1 gives low 1, then mid 2 gives high 1,
        // so position 1 is chosen.
        while (low < high) {
            int mid = (low + high + 1) >>> 1;
            if (SYLLABLE_STARTS[mid] <= index) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        return SYLLABLES[low];
    }

    private static int gb2312Code(char c) {
        try {
            // A character GB2312 cannot encode becomes a single replacement byte, so only real
            // two-byte codes pass. Everything else yields -1.
            byte[] bytes = String.valueOf(c).getBytes("GB2312");
            if (bytes.length == 2) {
                return ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
            }
        } catch (UnsupportedEncodingException e) {
            // 不支持 GB2312 时无法转换
        }
        return -1;
    }
}
