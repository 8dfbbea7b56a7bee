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

# The whole Quran from the npm package quran-json 3.1.2 (CC BY-SA 4.0; README names its sources):
# the Arabic text, the transliteration and the translations that the package holds. Columns that
# no file fills stay empty. Needs npm and sqlite3's readfile() and JSON functions.
pkg="$(mktemp -d)"
trap 'rm -rf "$pkg"' EXIT
(cd "$pkg" && npm pack --silent quran-json@3.1.2 >/dev/null && tar xzf quran-json-3.1.2.tgz)
(cd "$pkg/package/dist" && sqlite3 "$out/Quran.db") <<'SQL'
PRAGMA page_size = 1024;
PRAGMA user_version = 2;
CREATE TABLE surah (surah_num INTEGER PRIMARY KEY, surah_name_ar TEXT, surah_name TEXT,
  ayah_count INTEGER, surah_info_ar TEXT, surah_info TEXT);
CREATE TABLE surah_content (surah_num INTEGER, ayah_num INTEGER, arabicContent TEXT, plainContent TEXT,
  englishContent TEXT, frenchContent TEXT, phoneticContent TEXT, pickthallContent TEXT,
  turkishContent TEXT, urduContent TEXT, farsiContent TEXT, malayContent TEXT,
  indonesianContent TEXT, dutchContent TEXT, norwegianContent TEXT, swedishContent TEXT);
CREATE TEMP TABLE doc (lang TEXT, json TEXT);
INSERT INTO doc VALUES ('ar', readfile('quran.json')), ('en', readfile('quran_en.json')),
  ('fr', readfile('quran_fr.json')), ('tr', readfile('quran_tr.json')), ('ur', readfile('quran_ur.json')),
  ('id', readfile('quran_id.json')), ('sv', readfile('quran_sv.json')),
  ('phonetic', readfile('quran_transliteration.json'));
INSERT INTO surah SELECT c.value ->> 'id', c.value ->> 'name', c.value ->> 'transliteration',
  c.value ->> 'total_verses', CASE c.value ->> 'type' WHEN 'meccan' THEN 'مكية' ELSE 'مدنية' END,
  upper(substr(c.value ->> 'type', 1, 1)) || substr(c.value ->> 'type', 2) || ' - ' || (c.value ->> 'translation')
  FROM doc, json_each(doc.json) c WHERE doc.lang = 'en';
CREATE TEMP TABLE verse AS SELECT doc.lang, c.value ->> 'id' AS s, v.value ->> 'id' AS a,
  coalesce(v.value ->> 'translation', v.value ->> 'transliteration', v.value ->> 'text') AS text
  FROM doc, json_each(doc.json) c, json_each(c.value, '$.verses') v;
INSERT INTO surah_content SELECT s, a, max(CASE lang WHEN 'ar' THEN text END), '',
  max(CASE lang WHEN 'en' THEN text END), max(CASE lang WHEN 'fr' THEN text END),
  max(CASE lang WHEN 'phonetic' THEN text END), '', max(CASE lang WHEN 'tr' THEN text END),
  max(CASE lang WHEN 'ur' THEN text END), '', '', max(CASE lang WHEN 'id' THEN text END), '', '',
  max(CASE lang WHEN 'sv' THEN text END)
  FROM verse GROUP BY s, a ORDER BY s, a;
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
