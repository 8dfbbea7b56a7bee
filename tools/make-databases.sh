#!/usr/bin/env bash
# Remakes the bundled SQLite files in src/main/assets/databases/ with sqlite3:
# Locations.db (LocationHelper), Quran.db (QuranHelper) and Duas.db (DuasHelper).
# PRAGMA user_version is each helper's DATABASE_VERSION, so SQLiteAssetHelper copies the file
# and runs no upgrade. Run from anywhere: bash tools/make-databases.sh
set -eu
out="$(cd "$(dirname "$0")/.." && pwd)/src/main/assets/databases"
mkdir -p "$out"
rm -f "$out/Locations.db" "$out/Quran.db" "$out/Duas.db"

# Countries with their PrayTime calculation method (0 Jafari, 1 Karachi, 2 ISNA, 3 MWL,
# 4 Makkah, 5 Egypt, 6 Custom, 7 Tehran); cities with altitude in metres and the standard UTC
# offset in hours. Cairo/Giza and Rabat/Salé lie a few km apart.
sqlite3 "$out/Locations.db" <<'SQL'
PRAGMA page_size = 1024;
PRAGMA user_version = 2;
CREATE TABLE countries (id INTEGER PRIMARY KEY, country_code TEXT NOT NULL, country_name TEXT NOT NULL,
  country_name_fr TEXT NOT NULL, country_name_ar TEXT NOT NULL, method INTEGER NOT NULL);
CREATE TABLE cities (id INTEGER PRIMARY KEY, city_name TEXT NOT NULL, city_name_ar TEXT,
  latitude REAL NOT NULL, longitude REAL NOT NULL, altitude REAL, timezone REAL, country_code TEXT NOT NULL);
INSERT INTO countries VALUES
 (1, 'SA', 'Saudi Arabia', 'Arabie Saoudite', 'المملكة العربية السعودية', 4),
 (2, 'FR', 'France', 'France', 'فرنسا', 3),
 (3, 'EG', 'Egypt', 'Égypte', 'مصر', 5),
 (4, 'MA', 'Morocco', 'Maroc', 'المغرب', 3),
 (5, 'PK', 'Pakistan', 'Pakistan', 'باكستان', 1),
 (6, 'US', 'United States', 'États-Unis', 'الولايات المتحدة', 2),
 (7, 'GB', 'United Kingdom', 'Royaume-Uni', 'المملكة المتحدة', 3),
 (8, 'TR', 'Turkey', 'Turquie', 'تركيا', 3),
 (9, 'ID', 'Indonesia', 'Indonésie', 'إندونيسيا', 3),
 (10, 'IR', 'Iran', 'Iran', 'إيران', 7);
INSERT INTO cities VALUES
 (1, 'Mecca', 'مكة المكرمة', 21.42667, 39.82611, 277, 3, 'SA'),
 (2, 'Medina', 'المدينة المنورة', 24.4672, 39.6111, 608, 3, 'SA'),
 (3, 'Riyadh', 'الرياض', 24.7136, 46.6753, 612, 3, 'SA'),
 (4, 'Jeddah', 'جدة', 21.5433, 39.1728, 12, 3, 'SA'),
 (5, 'Paris', 'باريس', 48.8566, 2.3522, 35, 1, 'FR'),
 (6, 'Marseille', 'مرسيليا', 43.2965, 5.3698, 12, 1, 'FR'),
 (7, 'Lyon', 'ليون', 45.764, 4.8357, 173, 1, 'FR'),
 (8, 'Toulouse', 'تولوز', 43.6047, 1.4442, 146, 1, 'FR'),
 (9, 'Cairo', 'القاهرة', 30.0444, 31.2357, 23, 2, 'EG'),
 (10, 'Giza', 'الجيزة', 30.0131, 31.2089, 19, 2, 'EG'),
 (11, 'Alexandria', 'الإسكندرية', 31.2001, 29.9187, 5, 2, 'EG'),
 (12, 'Aswan', 'أسوان', 24.0889, 32.8998, 194, 2, 'EG'),
 (13, 'Rabat', 'الرباط', 34.0209, -6.8416, 75, 1, 'MA'),
 (14, 'Salé', 'سلا', 34.0531, -6.7985, 50, 1, 'MA'),
 (15, 'Casablanca', 'الدار البيضاء', 33.5731, -7.5898, 27, 1, 'MA'),
 (16, 'Fes', 'فاس', 34.0181, -5.0078, 410, 1, 'MA'),
 (17, 'Marrakesh', 'مراكش', 31.6295, -7.9811, 466, 1, 'MA'),
 (18, 'Karachi', 'كراتشي', 24.8607, 67.0011, 10, 5, 'PK'),
 (19, 'Lahore', 'لاهور', 31.5204, 74.3587, 217, 5, 'PK'),
 (20, 'Islamabad', 'إسلام آباد', 33.6844, 73.0479, 540, 5, 'PK'),
 (21, 'New York', 'نيويورك', 40.7128, -74.006, 10, -5, 'US'),
 (22, 'Chicago', 'شيكاغو', 41.8781, -87.6298, 181, -6, 'US'),
 (23, 'Los Angeles', 'لوس أنجلوس', 34.0522, -118.2437, 71, -8, 'US'),
 (24, 'Dearborn', 'ديربورن', 42.3223, -83.1763, 184, -5, 'US'),
 (25, 'London', 'لندن', 51.5074, -0.1278, 11, 0, 'GB'),
 (26, 'Birmingham', 'برمنغهام', 52.4862, -1.8904, 140, 0, 'GB'),
 (27, 'Manchester', 'مانشستر', 53.4808, -2.2426, 38, 0, 'GB'),
 (28, 'Istanbul', 'إسطنبول', 41.0082, 28.9784, 39, 3, 'TR'),
 (29, 'Ankara', 'أنقرة', 39.9334, 32.8597, 938, 3, 'TR'),
 (30, 'Konya', 'قونية', 37.8746, 32.4932, 1016, 3, 'TR'),
 (31, 'Jakarta', 'جاكرتا', -6.2088, 106.8456, 8, 7, 'ID'),
 (32, 'Bandung', 'باندونغ', -6.9175, 107.6191, 768, 7, 'ID'),
 (33, 'Surabaya', 'سورابايا', -7.2575, 112.7521, 5, 7, 'ID'),
 (34, 'Tehran', 'طهران', 35.6892, 51.389, 1190, 3.5, 'IR'),
 (35, 'Mashhad', 'مشهد', 36.2605, 59.6168, 995, 3.5, 'IR'),
 (36, 'Isfahan', 'أصفهان', 32.6546, 51.668, 1574, 3.5, 'IR');
VACUUM;
SQL

# Surahs 1 and 112-114. The Arabic text; the English and French are plain literal renderings
# written for this file. Other translation columns are left empty.
sqlite3 "$out/Quran.db" <<'SQL'
PRAGMA page_size = 1024;
PRAGMA user_version = 2;
CREATE TABLE surah (surah_num INTEGER PRIMARY KEY, surah_name_ar TEXT, surah_name TEXT,
  ayah_count INTEGER, surah_info_ar TEXT, surah_info TEXT);
CREATE TABLE surah_content (surah_num INTEGER, ayah_num INTEGER, arabicContent TEXT, plainContent TEXT,
  englishContent TEXT, frenchContent TEXT, phoneticContent TEXT, pickthallContent TEXT,
  turkishContent TEXT, urduContent TEXT, farsiContent TEXT, malayContent TEXT,
  indonesianContent TEXT, dutchContent TEXT, norwegianContent TEXT, swedishContent TEXT);
INSERT INTO surah VALUES
 (1, 'الفاتحة', 'Al-Fatiha', 7, 'مكية', 'Meccan - The Opening'),
 (112, 'الإخلاص', 'Al-Ikhlas', 4, 'مكية', 'Meccan - Sincerity'),
 (113, 'الفلق', 'Al-Falaq', 5, 'مكية', 'Meccan - The Daybreak'),
 (114, 'الناس', 'An-Nas', 6, 'مكية', 'Meccan - Mankind');
CREATE TEMP TABLE v (s INTEGER, a INTEGER, ar TEXT, en TEXT, fr TEXT);
INSERT INTO v VALUES
 (1, 1, 'بِسْمِ اللَّهِ الرَّحْمَٰنِ الرَّحِيمِ', 'In the name of God, the Most Gracious, the Most Merciful.', 'Au nom de Dieu, le Tout Miséricordieux, le Très Miséricordieux.'),
 (1, 2, 'الْحَمْدُ لِلَّهِ رَبِّ الْعَالَمِينَ', 'All praise belongs to God, Lord of all the worlds,', 'Louange à Dieu, Seigneur des mondes,'),
 (1, 3, 'الرَّحْمَٰنِ الرَّحِيمِ', 'the Most Gracious, the Most Merciful,', 'le Tout Miséricordieux, le Très Miséricordieux,'),
 (1, 4, 'مَالِكِ يَوْمِ الدِّينِ', 'Owner of the Day of Judgement.', 'Maître du Jour du Jugement.'),
 (1, 5, 'إِيَّاكَ نَعْبُدُ وَإِيَّاكَ نَسْتَعِينُ', 'You alone we worship, and You alone we ask for help.', 'C''est Toi seul que nous adorons, et Toi seul dont nous implorons l''aide.'),
 (1, 6, 'اهْدِنَا الصِّرَاطَ الْمُسْتَقِيمَ', 'Guide us on the straight path,', 'Guide-nous sur le droit chemin,'),
 (1, 7, 'صِرَاطَ الَّذِينَ أَنْعَمْتَ عَلَيْهِمْ غَيْرِ الْمَغْضُوبِ عَلَيْهِمْ وَلَا الضَّالِّينَ', 'the path of those You have blessed, not of those who have earned anger, nor of those who have gone astray.', 'le chemin de ceux que Tu as comblés, non de ceux qui ont encouru la colère, ni des égarés.'),
 (112, 1, 'قُلْ هُوَ اللَّهُ أَحَدٌ', 'Say: He is God, the One.', 'Dis : Il est Dieu, l''Unique.'),
 (112, 2, 'اللَّهُ الصَّمَدُ', 'God, on whom all depend.', 'Dieu, Celui dont tous dépendent.'),
 (112, 3, 'لَمْ يَلِدْ وَلَمْ يُولَدْ', 'He has not fathered, nor was He born.', 'Il n''a pas engendré et n''a pas été engendré.'),
 (112, 4, 'وَلَمْ يَكُن لَّهُ كُفُوًا أَحَدٌ', 'And there is none equal to Him.', 'Et nul n''est égal à Lui.'),
 (113, 1, 'قُلْ أَعُوذُ بِرَبِّ الْفَلَقِ', 'Say: I seek refuge with the Lord of the daybreak', 'Dis : Je cherche refuge auprès du Seigneur de l''aube'),
 (113, 2, 'مِن شَرِّ مَا خَلَقَ', 'from the evil of what He has created,', 'contre le mal de ce qu''Il a créé,'),
 (113, 3, 'وَمِن شَرِّ غَاسِقٍ إِذَا وَقَبَ', 'and from the evil of the darkness when it settles,', 'contre le mal de l''obscurité quand elle s''étend,'),
 (113, 4, 'وَمِن شَرِّ النَّفَّاثَاتِ فِي الْعُقَدِ', 'and from the evil of those who blow on knots,', 'contre le mal de celles qui soufflent sur les nœuds,'),
 (113, 5, 'وَمِن شَرِّ حَاسِدٍ إِذَا حَسَدَ', 'and from the evil of an envier when he envies.', 'et contre le mal de l''envieux quand il envie.'),
 (114, 1, 'قُلْ أَعُوذُ بِرَبِّ النَّاسِ', 'Say: I seek refuge with the Lord of people,', 'Dis : Je cherche refuge auprès du Seigneur des hommes,'),
 (114, 2, 'مَلِكِ النَّاسِ', 'the King of people,', 'le Roi des hommes,'),
 (114, 3, 'إِلَٰهِ النَّاسِ', 'the God of people,', 'le Dieu des hommes,'),
 (114, 4, 'مِن شَرِّ الْوَسْوَاسِ الْخَنَّاسِ', 'from the evil of the whisperer who slinks away,', 'contre le mal du tentateur qui se dérobe,'),
 (114, 5, 'الَّذِي يُوَسْوِسُ فِي صُدُورِ النَّاسِ', 'who whispers in the hearts of people,', 'qui souffle le mal dans les cœurs des hommes,'),
 (114, 6, 'مِنَ الْجِنَّةِ وَالنَّاسِ', 'from among the jinn and people.', 'qu''il soit des djinns ou des hommes.');
INSERT INTO surah_content SELECT s, a, ar, '', en, fr, '', '', '', '', '', '', '', '', '', '' FROM v ORDER BY s, a;
VACUUM;
SQL

# Traditional supplications; the descriptions give their meaning, written for this file.
sqlite3 "$out/Duas.db" <<'SQL'
PRAGMA page_size = 1024;
PRAGMA user_version = 1;
CREATE TABLE category (id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE dua (id INTEGER PRIMARY KEY, dua_category INTEGER, title TEXT, text TEXT, description TEXT);
INSERT INTO category VALUES (1, 'Morning and evening'), (2, 'Sleep'), (3, 'Food');
INSERT INTO dua VALUES
 (1, 1, 'On reaching the morning', 'أَصْبَحْنَا وَأَصْبَحَ الْمُلْكُ لِلَّهِ، وَالْحَمْدُ لِلَّهِ، لَا إِلَٰهَ إِلَّا اللَّهُ وَحْدَهُ لَا شَرِيكَ لَهُ، لَهُ الْمُلْكُ وَلَهُ الْحَمْدُ وَهُوَ عَلَىٰ كُلِّ شَيْءٍ قَدِيرٌ', 'We have reached the morning, and all dominion belongs to God. Praise is God''s. There is no god but God alone, who has no partner; the dominion and the praise are His, and He has power over everything.'),
 (2, 1, 'On reaching the evening', 'أَمْسَيْنَا وَأَمْسَى الْمُلْكُ لِلَّهِ، وَالْحَمْدُ لِلَّهِ، لَا إِلَٰهَ إِلَّا اللَّهُ وَحْدَهُ لَا شَرِيكَ لَهُ، لَهُ الْمُلْكُ وَلَهُ الْحَمْدُ وَهُوَ عَلَىٰ كُلِّ شَيْءٍ قَدِيرٌ', 'We have reached the evening, and all dominion belongs to God. Praise is God''s. There is no god but God alone, who has no partner; the dominion and the praise are His, and He has power over everything.'),
 (3, 1, 'For protection', 'بِسْمِ اللَّهِ الَّذِي لَا يَضُرُّ مَعَ اسْمِهِ شَيْءٌ فِي الْأَرْضِ وَلَا فِي السَّمَاءِ وَهُوَ السَّمِيعُ الْعَلِيمُ', 'In the name of God, with whose name nothing on earth or in the sky can do harm; He hears all and knows all. Said three times, morning and evening.'),
 (4, 2, 'Before sleeping', 'بِاسْمِكَ اللَّهُمَّ أَمُوتُ وَأَحْيَا', 'In Your name, O God, I die and I live.'),
 (5, 2, 'On waking up', 'الْحَمْدُ لِلَّهِ الَّذِي أَحْيَانَا بَعْدَ مَا أَمَاتَنَا وَإِلَيْهِ النُّشُورُ', 'Praise be to God, who has given us life again after making us die, and to Him we shall all return.'),
 (6, 3, 'Before eating', 'بِسْمِ اللَّهِ', 'In the name of God. Whoever forgets at the start says on remembering: in the name of God, at its beginning and its end (بِسْمِ اللَّهِ أَوَّلَهُ وَآخِرَهُ).'),
 (7, 3, 'After eating', 'الْحَمْدُ لِلَّهِ الَّذِي أَطْعَمَنِي هَٰذَا وَرَزَقَنِيهِ مِنْ غَيْرِ حَوْلٍ مِنِّي وَلَا قُوَّةٍ', 'Praise be to God, who has fed me this and provided it for me, with no might or power of my own.');
VACUUM;
SQL

ls -l "$out"
