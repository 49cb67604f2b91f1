-- Builds the database asset that DatabaseHelper copies on first start:
--   sqlite3 src/main/assets/ForexAlarm < src/main/sql/ForexAlarm.sql
PRAGMA user_version = 200;

CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE Currency (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    name TEXT NOT NULL,
    isUsed INTEGER NOT NULL DEFAULT 0,
    isWidget INTEGER NOT NULL DEFAULT 0,
    isUpdating INTEGER NOT NULL DEFAULT 0,
    isInverted INTEGER NOT NULL DEFAULT 0,
    updateDateTime INTEGER NOT NULL DEFAULT 0);

CREATE TABLE CurrencyPair (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    currencyId INTEGER NOT NULL,
    isFavourite INTEGER NOT NULL DEFAULT 0,
    isInverted INTEGER NOT NULL DEFAULT 0,
    baseCurrency TEXT NOT NULL,
    quoteCurrency TEXT NOT NULL,
    buyValue REAL NOT NULL DEFAULT 0,
    sellValue REAL NOT NULL DEFAULT 0,
    averageValue REAL NOT NULL DEFAULT 0,
    previousAverageValue REAL NOT NULL DEFAULT 0,
    openValue REAL NOT NULL DEFAULT 0,
    highValue REAL NOT NULL DEFAULT 0,
    lowValue REAL NOT NULL DEFAULT 0,
    changeInValue REAL NOT NULL DEFAULT 0,
    changeInPercent REAL NOT NULL DEFAULT 0,
    relativeNumber REAL NOT NULL DEFAULT 1,
    spread REAL NOT NULL DEFAULT 0,
    updateDateTime INTEGER NOT NULL DEFAULT 0);

CREATE TABLE Alarm (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    currencyPairId INTEGER NOT NULL,
    alarmRateType INTEGER NOT NULL,
    alarmComparisonType INTEGER NOT NULL,
    value REAL NOT NULL,
    isUsed INTEGER NOT NULL DEFAULT 1,
    isInverted INTEGER NOT NULL DEFAULT 0,
    currencyPairName TEXT,
    ringtoneName TEXT,
    createDateTime INTEGER NOT NULL DEFAULT 0);

-- _id 1 is the favourites page; the codes follow in CurrencyRatesReader.allCurrencies order.
INSERT INTO Currency (name, isUsed) VALUES ('FAVOURITES', 1);
INSERT INTO Currency (name) VALUES ('AUD'), ('BGN'), ('BRL'), ('BTC'), ('CAD'), ('CHF'), ('CNY'),
    ('CZK'), ('DKK'), ('EUR'), ('GBP'), ('HKD'), ('HRK'), ('HUF'), ('IDR'), ('ILS'), ('INR'), ('JPY'),
    ('KRW'), ('LTL'), ('MXN'), ('MYR'), ('NOK'), ('NZD'), ('PHP'), ('PLN'), ('RON'), ('RUB'), ('SEK'),
    ('SGD'), ('THB'), ('TRY'), ('USD'), ('XAU'), ('ZAR');
-- The default currency's page is shown from the start.
UPDATE Currency SET isUsed = 1 WHERE name = 'EUR';

-- One row per ordered pair: both directions are stored.
INSERT INTO CurrencyPair (currencyId, baseCurrency, quoteCurrency)
    SELECT b._id, b.name, q.name FROM Currency b JOIN Currency q
    ON b._id > 1 AND q._id > 1 AND b._id <> q._id ORDER BY b._id, q._id;
