-- Schema EXPEDIT, created when the database is new. Each record keeps its XML text in xmlText;
-- the other columns are those the program's own SQL names.

CREATE TABLE SysVars (name VARCHAR(64) NOT NULL PRIMARY KEY, varValue CLOB);

CREATE TABLE UserProfile (UID INT GENERATED ALWAYS AS IDENTITY PRIMARY KEY, name VARCHAR(255),
  system BOOLEAN DEFAULT FALSE NOT NULL, uniqueServerUID VARCHAR(64),
  blocked BOOLEAN DEFAULT FALSE NOT NULL, confirmed BOOLEAN DEFAULT FALSE NOT NULL,
  canInstallUpdates BOOLEAN DEFAULT FALSE NOT NULL, deliveredToClient BOOLEAN DEFAULT FALSE NOT NULL,
  logo BLOB, xmlText CLOB);
CREATE INDEX UserProfileNameIndex ON UserProfile(name ASC);

CREATE TABLE Customer (UID INT GENERATED ALWAYS AS IDENTITY PRIMARY KEY, userProfile_UID INT NOT NULL, xmlText CLOB,
  CONSTRAINT customer_userprofile_foreign_key FOREIGN KEY (userProfile_UID) REFERENCES UserProfile(UID) ON DELETE CASCADE);
CREATE INDEX CustomerUserProfileIndex ON Customer(userProfile_UID ASC);

CREATE TABLE Shipment (UID INT GENERATED ALWAYS AS IDENTITY PRIMARY KEY, userProfile_UID INT NOT NULL,
  EOBD_UID INT DEFAULT 0 NOT NULL, createTimestamp TIMESTAMP, lastEditTimestamp TIMESTAMP,
  invalidated BOOLEAN DEFAULT FALSE NOT NULL, active BOOLEAN DEFAULT TRUE NOT NULL,
  printed BOOLEAN DEFAULT FALSE NOT NULL, xmlText CLOB);
CREATE INDEX ShipmentUserProfileIndex ON Shipment(userProfile_UID ASC);
CREATE INDEX ShipmentCreateTimestampIndex ON Shipment(createTimestamp ASC);
CREATE INDEX ShipmentLastEditTimestampIndex ON Shipment(lastEditTimestamp DESC);

CREATE TABLE Packet (UID INT GENERATED ALWAYS AS IDENTITY PRIMARY KEY, shipment_UID INT NOT NULL,
  ordinalNr INT, trackingCodeComplete VARCHAR(64), printTimestamp TIMESTAMP, retoure BOOLEAN DEFAULT FALSE NOT NULL,
  CONSTRAINT packet_shipment_foreign_key FOREIGN KEY (shipment_UID) REFERENCES Shipment(UID) ON DELETE CASCADE);
CREATE INDEX PacketPrintTimestampIndex ON Packet(printTimestamp DESC);

CREATE TABLE ShipmentService (UID INT GENERATED ALWAYS AS IDENTITY PRIMARY KEY, shipment_UID INT NOT NULL,
  serviceCode VARCHAR(64), retoure BOOLEAN DEFAULT FALSE NOT NULL,
  CONSTRAINT service_shipment_foreign_key FOREIGN KEY (shipment_UID) REFERENCES Shipment(UID) ON DELETE CASCADE);

CREATE TABLE EOBDReport (UID INT GENERATED ALWAYS AS IDENTITY PRIMARY KEY, userProfile_UID INT NOT NULL,
  uniqueServerUID VARCHAR(64), deliveryTimestamp TIMESTAMP, xmlText CLOB, storedCopy CLOB);
CREATE INDEX EOBDReportUserUIDDelStampIndex ON EOBDReport(uniqueServerUID ASC, deliveryTimestamp ASC);

CREATE TABLE TrackingSerie (UID INT GENERATED ALWAYS AS IDENTITY PRIMARY KEY, landNumber INT, serviceCenter INT,
  baseCode INT, numbersCount INT, userUniqueServerUID VARCHAR(64), invalidated BOOLEAN DEFAULT FALSE NOT NULL,
  xmlText CLOB);
CREATE INDEX TrackingSerieIndex ON TrackingSerie(landNumber ASC, serviceCenter ASC, baseCode ASC);

CREATE TABLE TrackingSerieEntry (UID INT GENERATED ALWAYS AS IDENTITY PRIMARY KEY, trackingSerie_UID INT NOT NULL,
  numberCode INT NOT NULL, shipment_UID INT DEFAULT 0 NOT NULL, reserved BOOLEAN DEFAULT FALSE NOT NULL,
  reserved_SSID BIGINT DEFAULT 0 NOT NULL, printed BOOLEAN DEFAULT FALSE NOT NULL,
  invalidated BOOLEAN DEFAULT FALSE NOT NULL);
CREATE INDEX TrackingSerieEntryIndex ON TrackingSerieEntry(trackingSerie_UID ASC, numberCode ASC);

CREATE TABLE MerchandiseType (UID INT GENERATED ALWAYS AS IDENTITY PRIMARY KEY, userProfile_UID INT NOT NULL, xmlText CLOB);
CREATE TABLE SenderContact (UID INT GENERATED ALWAYS AS IDENTITY PRIMARY KEY, userProfile_UID INT NOT NULL, xmlText CLOB);
CREATE TABLE RetoureRecipient (UID INT GENERATED ALWAYS AS IDENTITY PRIMARY KEY, userProfile_UID INT NOT NULL, xmlText CLOB);
CREATE TABLE ImportDataProfile (UID INT GENERATED ALWAYS AS IDENTITY PRIMARY KEY, userProfile_UID INT NOT NULL, xmlText CLOB);
CREATE TABLE ResellerProfile (UID INT GENERATED ALWAYS AS IDENTITY PRIMARY KEY, xmlText CLOB);

CREATE TABLE PerUserService (UID INT GENERATED ALWAYS AS IDENTITY PRIMARY KEY, userProfile_UID INT NOT NULL, xmlText CLOB);
CREATE INDEX PerUserServiceUserUIDIndex ON PerUserService(userProfile_UID ASC);
CREATE TABLE PerUserBillingOption (UID INT GENERATED ALWAYS AS IDENTITY PRIMARY KEY, userProfile_UID INT NOT NULL, xmlText CLOB);
CREATE INDEX PerUserBillingOptionUserUIDIndex ON PerUserBillingOption(userProfile_UID ASC);
CREATE TABLE ExternalShipmentImport (UID INT GENERATED ALWAYS AS IDENTITY PRIMARY KEY, userUniqueServerUID VARCHAR(64),
  delivered BOOLEAN DEFAULT FALSE NOT NULL, xmlText CLOB);
CREATE INDEX ExternalShipmentImportIndex ON ExternalShipmentImport(userUniqueServerUID ASC, delivered ASC);

CREATE TABLE AutoIncrementRef1 (userProfile_UID INT NOT NULL, SSID BIGINT NOT NULL, ref1Value BIGINT NOT NULL,
  confirmed BOOLEAN DEFAULT FALSE NOT NULL);
CREATE TABLE ClientSession (SSID BIGINT NOT NULL PRIMARY KEY, userProfile_UID INT NOT NULL, lastSeen TIMESTAMP);
