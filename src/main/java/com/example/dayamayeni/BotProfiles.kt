/*
 * Holds a fixed roster of coin bot profiles plus helpers that pick, look up and recognise them.
 * randomBotsForMatch draws distinct bots from the roster for a match, skipping uids already added;
 * when the player's gender is known it leans toward the opposite gender. botProfileByUid and
 * isCoinBot both answer by uid: the first searches the roster, the second only checks the uid
 * prefix. The roster is a top-level read-only list, so every caller shares the same profiles.
 */
package com.example.dayamayeni

// ─── Coin Bot Profilleri ──────────────────────────────────────────────────────

data class CoinBotProfile(
    val uid: String,
    val name: String,
    /** Drawable kaynak adı (uzantısız). */
    val avatarApkName: String,
    val baseCoins: Int,
    val weeklyGrowth: Long,
    val gender: Char                 // 'K' = kadın, 'E' = erkek
)

/**
 * One hundred profiles with uids coinbot_001 to coinbot_100. All uids are distinct and carry the
 * "coinbot_" prefix that isCoinBot checks. The first 45 are 'K' and the last 55 are 'E'; the
 * unique uids keep botProfileByUid's first-match lookup unambiguous.
 */
val COIN_BOT_PROFILES = listOf(
    // Kadın botlar
    CoinBotProfile("coinbot_001", "Asli",          "asli",          12400,  580L,  'K'),
    CoinBotProfile("coinbot_002", "AsliX2",        "aslix2",        34700, 3200L,  'K'),
    CoinBotProfile("coinbot_003", "Ayisigi",       "ayisigi",        9800,  290L,  'K'),
    CoinBotProfile("coinbot_004", "Burcu",         "burcu",         18200, 1100L,  'K'),
    CoinBotProfile("coinbot_005", "Ceren",         "ceren",         15600,  740L,  'K'),
    CoinBotProfile("coinbot_006", "Ceren55",       "ceren55",       42300, 4600L,  'K'),
    CoinBotProfile("coinbot_007", "Derya",         "derya",         21900, 1650L,  'K'),
    CoinBotProfile("coinbot_008", "Ece",           "ece",           11300,  420L,  'K'),
    CoinBotProfile("coinbot_009", "Ece_74",        "ece_74",        38500, 3700L,  'K'),
    CoinBotProfile("coinbot_010", "Efsane",        "efsane",        67800, 9400L,  'K'),
    CoinBotProfile("coinbot_011", "Elif",          "elif",          14100,  680L,  'K'),
    CoinBotProfile("coinbot_012", "Firtinali",     "firtinali",     51200, 6100L,  'K'),
    CoinBotProfile("coinbot_013", "Flash7Girl",    "flash7girl",    46700, 5300L,  'K'),
    CoinBotProfile("coinbot_014", "Giz",           "giz",            8900,  240L,  'K'),
    CoinBotProfile("coinbot_015", "Gizem",         "gizem",         19400, 1280L,  'K'),
    CoinBotProfile("coinbot_016", "Gizli",         "gizli",         28600, 2400L,  'K'),
    CoinBotProfile("coinbot_017", "Gunes",         "gunes",         16800,  870L,  'K'),
    CoinBotProfile("coinbot_018", "Hande",         "hande",         13500,  620L,  'K'),
    CoinBotProfile("coinbot_019", "Hande_06",      "hande_06",      35900, 3450L,  'K'),
    CoinBotProfile("coinbot_020", "HeroManisa",    "heromanisa",    58400, 7800L,  'K'),
    CoinBotProfile("coinbot_021", "Irem",          "irem",          22700, 1750L,  'K'),
    CoinBotProfile("coinbot_022", "Irem88",        "irem88",        44100, 4900L,  'K'),
    CoinBotProfile("coinbot_023", "Kirmizi",       "kirmizi",       31300, 2850L,  'K'),
    CoinBotProfile("coinbot_024", "Kralice",       "kralice",       72500,11200L,  'K'),
    CoinBotProfile("coinbot_025", "LegendGirl45",  "legendgirl45",  89300,15600L,  'K'),
    CoinBotProfile("coinbot_026", "Lider",         "lider",         95100,19800L,  'K'),
    CoinBotProfile("coinbot_027", "Masal",         "masal",         10600,  360L,  'K'),
    CoinBotProfile("coinbot_028", "MasterLady",    "masterlady",    81400,13500L,  'K'),
    CoinBotProfile("coinbot_029", "Melis",         "melis",         17300,  920L,  'K'),
    CoinBotProfile("coinbot_030", "Merve",         "merve",         20500, 1430L,  'K'),
    CoinBotProfile("coinbot_031", "Merve7",        "merve7",        39800, 4100L,  'K'),
    CoinBotProfile("coinbot_032", "Nefes",         "nefes",         14700,  710L,  'K'),
    CoinBotProfile("coinbot_033", "NeoGirl",       "neogirl",       54600, 6700L,  'K'),
    CoinBotProfile("coinbot_034", "NightRose",     "nightrose",     63200, 8900L,  'K'),
    CoinBotProfile("coinbot_035", "OkeyQueen",     "okeyqueen",     78500,12700L,  'K'),
    CoinBotProfile("coinbot_036", "Pelin",         "pelin",         16100,  810L,  'K'),
    CoinBotProfile("coinbot_037", "PelinTR",       "pelintr",       48900, 5600L,  'K'),
    CoinBotProfile("coinbot_038", "ProOkey",       "prookey",       57300, 7500L,  'K'),
    CoinBotProfile("coinbot_039", "Sedef",         "sedef",         11800,  460L,  'K'),
    CoinBotProfile("coinbot_040", "Sedef45",       "sedef45",       33400, 3050L,  'K'),
    CoinBotProfile("coinbot_041", "Selin",         "selin",         18900, 1200L,  'K'),
    CoinBotProfile("coinbot_042", "Selin99",       "selin99",       47600, 5400L,  'K'),
    CoinBotProfile("coinbot_043", "ShadowLady",    "shadowlady",    86700,14800L,  'K'),
    CoinBotProfile("coinbot_044", "Siber",         "siber",        103200,22400L,  'K'),
    CoinBotProfile("coinbot_045", "SkyStar_TR",    "skystar_tr",   112800,26100L,  'K'),
    // Erkek botlar
    CoinBotProfile("coinbot_046", "Alpha",         "alpha",         88400,15100L,  'E'),
    CoinBotProfile("coinbot_047", "Arda",          "arda",          19700, 1320L,  'E'),
    CoinBotProfile("coinbot_048", "Arda_7",        "arda_7",        36200, 3350L,  'E'),
    CoinBotProfile("coinbot_049", "Aslan",         "aslan",         62500, 8600L,  'E'),
    CoinBotProfile("coinbot_050", "Atlas",         "atlas",         44800, 4950L,  'E'),
    CoinBotProfile("coinbot_051", "Baran",         "baran",         17400,  990L,  'E'),
    CoinBotProfile("coinbot_052", "BaranTR",       "barantr",       41600, 4250L,  'E'),
    CoinBotProfile("coinbot_053", "Berk",          "berk",          24300, 1950L,  'E'),
    CoinBotProfile("coinbot_054", "Berk_06",       "berk_06",       53700, 6500L,  'E'),
    CoinBotProfile("coinbot_055", "Cakir",         "cakir",         29900, 2600L,  'E'),
    CoinBotProfile("coinbot_056", "Cenk",          "cenk",          13200,  590L,  'E'),
    CoinBotProfile("coinbot_057", "Demir",         "demir",         37400, 3600L,  'E'),
    CoinBotProfile("coinbot_058", "Demir45",       "demir45",       71900,10800L,  'E'),
    CoinBotProfile("coinbot_059", "Deniz",         "deniz",         21100, 1560L,  'E'),
    CoinBotProfile("coinbot_060", "Ege88",         "ege88",         49500, 5750L,  'E'),
    CoinBotProfile("coinbot_061", "Emre",          "emre",          15800,  790L,  'E'),
    CoinBotProfile("coinbot_062", "Firtina",       "firtina",       68300, 9600L,  'E'),
    CoinBotProfile("coinbot_063", "Flash7",        "flash7",        55900, 7100L,  'E'),
    CoinBotProfile("coinbot_064", "Gece",          "gece",          32600, 2950L,  'E'),
    CoinBotProfile("coinbot_065", "Golge",         "golge",         47200, 5200L,  'E'),
    CoinBotProfile("coinbot_066", "Hayalet",       "hayalet",       76800,11900L,  'E'),
    CoinBotProfile("coinbot_067", "Hero_Manisa",   "hero_manisa",   59100, 7700L,  'E'),
    CoinBotProfile("coinbot_068", "Joker",         "joker",         43500, 4750L,  'E'),
    CoinBotProfile("coinbot_069", "Kaan",          "kaan",          23800, 1870L,  'E'),
    CoinBotProfile("coinbot_070", "Kaan55",        "kaan55",        52400, 6300L,  'E'),
    CoinBotProfile("coinbot_071", "Kartal",        "kartal",        38700, 3800L,  'E'),
    CoinBotProfile("coinbot_072", "Kerem",         "kerem",         16400,  850L,  'E'),
    CoinBotProfile("coinbot_073", "Kerem_01",      "kerem_01",      34100, 3150L,  'E'),
    CoinBotProfile("coinbot_074", "Kuzey",         "kuzey",         27500, 2250L,  'E'),
    CoinBotProfile("coinbot_075", "Legend_45",     "legend_45",     94700,18400L,  'E'),
    CoinBotProfile("coinbot_076", "Maestro",       "maestro",       82300,13200L,  'E'),
    CoinBotProfile("coinbot_077", "Master_Okey",   "master_okey",   91600,17100L,  'E'),
    CoinBotProfile("coinbot_078", "Mete",          "mete",          20300, 1490L,  'E'),
    CoinBotProfile("coinbot_079", "MeteX2",        "metex2",        45900, 5050L,  'E'),
    CoinBotProfile("coinbot_080", "NeoBit",        "neobit",        61400, 8300L,  'E'),
    CoinBotProfile("coinbot_081", "NightOwl",      "nightowl",      74200,11400L,  'E'),
    CoinBotProfile("coinbot_082", "OkeyKing",      "okeyking",      87500,14600L,  'E'),
    CoinBotProfile("coinbot_083", "ProDayama",     "prodayama",     79800,12500L,  'E'),
    CoinBotProfile("coinbot_084", "Pusat",         "pusat",         25600, 2100L,  'E'),
    CoinBotProfile("coinbot_085", "Ruzgar",        "ruzgar",        40200, 4000L,  'E'),
    CoinBotProfile("coinbot_086", "Sarp",          "sarp",          18100, 1050L,  'E'),
    CoinBotProfile("coinbot_087", "SarpBey99",     "sarpbey99",     56800, 7300L,  'E'),
    CoinBotProfile("coinbot_088", "ShadowTR",      "shadowtr",      83100,13700L,  'E'),
    CoinBotProfile("coinbot_089", "SkyWalker_TR",  "skywalker_tr", 107400,23600L,  'E'),
    CoinBotProfile("coinbot_090", "Speed_Kaan",    "speed_kaan",    65700, 9100L,  'E'),
    CoinBotProfile("coinbot_091", "Storm8",        "storm8",        48300, 5500L,  'E'),
    CoinBotProfile("coinbot_092", "Titan_55",      "titan_55",      97200,20300L,  'E'),
    CoinBotProfile("coinbot_093", "Utku",          "utku",          22400, 1720L,  'E'),
    CoinBotProfile("coinbot_094", "Vurgun",        "vurgun",        30800, 2750L,  'E'),
    CoinBotProfile("coinbot_095", "Wolf_1903",     "wolf_1903",    118500,27800L,  'E'),
    CoinBotProfile("coinbot_096", "xGhost",        "xghost",        92400,17900L,  'E'),
    CoinBotProfile("coinbot_097", "Yigit",         "yigit",         26700, 2200L,  'E'),
    CoinBotProfile("coinbot_098", "Yigit_74",      "yigit_74",      50100, 5900L,  'E'),
    CoinBotProfile("coinbot_099", "Yoruk",         "yoruk",         33500, 3100L,  'E'),
    CoinBotProfile("coinbot_100", "Zehir",         "zehir",         73600,11000L,  'E'),
)

/**
 * Maç için rastgele bot profilleri döndürür.
 * @param excludeUids   Zaten eklenen bot uid'leri (tekrar eklemeyi önler)
 * @param playerGender  Oyuncunun cinsiyeti — farklı cinsiyet bot'ları öncelikli seçilir ('K'/'E'/null)
 * @param count         Döndürülecek bot sayısı (varsayılan 3)
 */
fun randomBotsForMatch(excludeUids: Set<String> = emptySet(), playerGender: Char? = null, count: Int = 3): List<CoinBotProfile> {
    // Works on a mutable copy, so picks can be removed without touching the shared roster.
    // Excluded uids never enter it; e.g. excluding three uids leaves 97 candidates.
    val available = COIN_BOT_PROFILES.filter { it.uid !in excludeUids }.toMutableList()
    // Any gender other than 'E', including 'K', makes 'E' the preferred side. With a null gender
    // the value is computed but never used, because the branch below requires a known gender.
    val opposite  = if (playerGender == 'E') 'K' else 'E'
    val result    = mutableListOf<CoinBotProfile>()
    // The 85 percent coin comes from this Random, while the picks themselves use Kotlin's default
    // random source through random().
    val rng       = java.util.Random()

    // Runs exactly count times, so zero or a negative count gives an empty list.
    repeat(count) {
        // Once the pool is empty every remaining iteration skips, so the result can be shorter
        // than count; e.g. count 5 with only 2 candidates left returns 2 bots.
        if (available.isEmpty()) return@repeat
        // Oyuncunun cinsiyeti biliniyorsa %85 ihtimalle zıt cinsten bot seç
        val picked = if (playerGender != null && rng.nextFloat() < 0.85f) {
            val src = available.filter { it.gender == opposite }
            // If no opposite-gender bot is left, the pick falls back to the whole pool instead of
            // failing.
            if (src.isNotEmpty()) src.random() else available.random()
        } else {
            available.random()
        }
        result.add(picked)
        // Removing the pick keeps each bot at most once in the result and shrinks the pool for
        // later picks.
        available.remove(picked)
    }
    // The list is in pick order.
    return result
}

/**
 * Linear search over the roster; returns null for any uid not in it, including player uids.
 */
fun botProfileByUid(uid: String): CoinBotProfile? = COIN_BOT_PROFILES.firstOrNull { it.uid == uid }

/**
 * Prefix test only, without consulting the roster, so it is true for any "coinbot_" uid, even one
 * that botProfileByUid cannot resolve.
 */
fun isCoinBot(uid: String): Boolean = uid.startsWith("coinbot_")
