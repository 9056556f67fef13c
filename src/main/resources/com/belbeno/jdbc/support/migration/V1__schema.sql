-- Tables of the entities in com.belbeno.threat.model. Flyway runs this in the unit's schema.
-- Hibernate validates tables, columns and types only; the constraints are what the code needs.

-- Threat model: THREAT -> THREAT_VECTOR -> SECURITY_CONTROL -> CONFIGURATION <- GUIDANCE

CREATE TABLE THREAT (
    THREAT_ID            bigserial     PRIMARY KEY,
    THREAT_NAME          varchar(255)  NOT NULL UNIQUE
);

CREATE TABLE THREAT_VECTOR (
    THREAT_VECTOR_ID     bigserial     PRIMARY KEY,
    THREAT_VECTOR_NAME   varchar(255)  NOT NULL UNIQUE
);

CREATE TABLE SECURITY_CONTROL (
    SECURITY_CONTROL_ID       bigserial     PRIMARY KEY,
    SECURITY_CONTROL_NAME     varchar(255)  NOT NULL UNIQUE,
    SECURITY_CONTROL_ENABLED  boolean       NOT NULL DEFAULT true,
    WEIGHT                    real          NOT NULL DEFAULT 1
);

CREATE TABLE CONFIGURATION (
    CONFIGURATION_ID     bigserial     PRIMARY KEY,
    CONFIGURATION_NAME   varchar(255)  NOT NULL UNIQUE,
    WEIGHT               real          NOT NULL DEFAULT 1
);

CREATE TABLE GUIDANCE (
    GUIDANCE_ID          bigserial     PRIMARY KEY,
    GUIDANCE_NAME        varchar(255)  NOT NULL UNIQUE
);

CREATE TABLE THREAT_THREAT_VECTOR (
    THREAT_ID            bigint        NOT NULL,
    THREAT_VECTOR_ID     bigint        NOT NULL,
    PRIMARY KEY (THREAT_ID, THREAT_VECTOR_ID)
);

CREATE TABLE THREAT_VECTOR_SECURITY_CONTROL (
    THREAT_VECTOR_ID     bigint        NOT NULL,
    SECURITY_CONTROL_ID  bigint        NOT NULL,
    PRIMARY KEY (THREAT_VECTOR_ID, SECURITY_CONTROL_ID)
);

CREATE TABLE SECURITY_CONTROL_CONFIGURATION (
    SECURITY_CONTROL_ID  bigint        NOT NULL,
    CONFIGURATION_ID     bigint        NOT NULL,
    PRIMARY KEY (SECURITY_CONTROL_ID, CONFIGURATION_ID)
);

CREATE TABLE GUIDANCE_CONFIGURATION (
    GUIDANCE_ID          bigint        NOT NULL,
    CONFIGURATION_ID     bigint        NOT NULL,
    PRIMARY KEY (GUIDANCE_ID, CONFIGURATION_ID)
);

CREATE TABLE GUIDANCE_GUIDANCE (
    FROM_GUIDANCE_ID     bigint        NOT NULL,
    TO_GUIDANCE_ID       bigint        NOT NULL,
    PRIMARY KEY (FROM_GUIDANCE_ID, TO_GUIDANCE_ID)
);

-- Assessments, findings, scores

-- FINDINGS_GROUP_ID stays nullable: AssessmentServiceImpl.createNew() inserts the row first and
-- sets the group id to the generated ASSESSMENT_ID afterwards.
CREATE TABLE ASSET_ASSESSMENT (
    ASSESSMENT_ID        bigserial     PRIMARY KEY,
    ASSESSMENT_TIME      timestamp     NOT NULL,
    ASSESSING            boolean       NOT NULL,
    FINDINGS_GROUP_ID    bigint
);

CREATE TABLE ASSET_CONFIGURATION_FINDING (
    FINDING_ID           bigserial     PRIMARY KEY,
    ASSET_ID             uuid          NOT NULL,
    CONFIGURATION_NAME   varchar(255)  NOT NULL,
    FINDINGS_ID          bigint        NOT NULL,
    STATE                varchar(32)   NOT NULL,
    REASON_DATA          text
);
CREATE INDEX IX_ACF_ASSET_FINDINGS ON ASSET_CONFIGURATION_FINDING (ASSET_ID, FINDINGS_ID);

CREATE TABLE FINDINGS_GROUP (
    ID                   bigserial     PRIMARY KEY,
    FINDINGS_GROUP_ID    bigint        NOT NULL,
    ASSET_ID             uuid          NOT NULL,
    FINDINGS_ID          bigint        NOT NULL,
    UNIQUE (FINDINGS_GROUP_ID, ASSET_ID)
);

CREATE TABLE ASSET_SCORE (
    ASSET_SCORE_ID       bigserial         PRIMARY KEY,
    ASSET_UUID           uuid              NOT NULL UNIQUE,
    RISK_SCORE           double precision  NOT NULL
);

-- Scopes (rebuilt per session)

CREATE TABLE SCOPE (
    SCOPE_ID             bigserial     PRIMARY KEY
);

CREATE TABLE SCOPE_ENTRY (
    ID                   bigserial     PRIMARY KEY,
    SCOPE_ID             bigint,
    ASSET_ID             uuid          NOT NULL,
    UNIQUE (SCOPE_ID, ASSET_ID)
);

-- Events: joined inheritance, the subclass tables share the ID of EVENT

CREATE TABLE EVENT (
    ID                   bigserial     PRIMARY KEY,
    EVENT_TIME           timestamp,
    USER_ID              varchar(255),
    EVENT_TYPE           varchar(255)
);

CREATE TABLE PRODUCT_CHANGE_EVENT (
    ID                   bigint        PRIMARY KEY,
    EVENT_TIME           timestamp,
    PRODUCT_VERSION      varchar(255),
    NOTES                text,
    IMPACTS_GRADE        boolean       NOT NULL DEFAULT false
);

CREATE TABLE CONTROL_CHANGE_EVENT (
    ID                   bigint        PRIMARY KEY,
    REASON               text,
    EVENT_TIME           timestamp
);

-- Not unique on SECURITY_CONTROL_ID: each change of a control adds an item.
CREATE TABLE CONTROL_CHANGE_EVENT_ITEM (
    ID                       bigserial     PRIMARY KEY,
    ACTION                   varchar(255),
    SECURITY_CONTROL_NAME    varchar(255),
    SECURITY_CONTROL_ID      bigint,
    CONTROL_CHANGE_EVENT_ID  bigint
);

CREATE TABLE SITE_CHANGE_EVENT (
    ID                   bigint        PRIMARY KEY,
    SITES                text,
    REASON               text,
    EVENT_TIME           timestamp
);

-- Preferences and statistics (PREFERENCE_VALUE is @Lob: the driver stores a large object id)

CREATE TABLE APPLICATION_PREFERENCE (
    PREFERENCE_ID        bigserial     PRIMARY KEY,
    PREFERENCE_NAME      varchar(255)  NOT NULL UNIQUE,
    PREFERENCE_VALUE     text
);

-- Unique per user only: every user stores the same preference names.
CREATE TABLE USER_PREFERENCE (
    ID                   bigserial     PRIMARY KEY,
    USER_ID              varchar(255),
    PREFERENCE_NAME      varchar(255)  NOT NULL,
    PREFERENCE_VALUE     text,
    UNIQUE (USER_ID, PREFERENCE_NAME)
);

-- Many rows per key.
CREATE TABLE PRODUCT_STATISTICS (
    STAT_ID              bigserial     PRIMARY KEY,
    STAT_KEY             varchar(255)  NOT NULL,
    STAT_VALUE           text          NOT NULL
);
