-- PCG database schema (PostgreSQL). Tables and columns follow the MyBatis mappers under
-- resources/mapper; the script can be run again on an existing database.

-- External domains: DomainExternInfoMapper (as DomainExternInfo) and ExternDomainInfoMapper
-- (as ExternDomainInfo, whose connDomainCode is ex_domain_code).
CREATE TABLE IF NOT EXISTS extern_domain_info (
    id                          SERIAL PRIMARY KEY,
    domain_name                 VARCHAR(128),
    ex_domain_code              VARCHAR(64)  NOT NULL UNIQUE,
    conn_user_password          VARCHAR(512),
    conn_user_password_iv       VARCHAR(128),
    encryption_type             VARCHAR(32),
    conn_ip                     VARCHAR(64),
    conn_port                   INTEGER,
    domain_level                INTEGER,
    max_session                 INTEGER,
    protocol_type               INTEGER,
    need_register               INTEGER      NOT NULL DEFAULT 0,
    encode_type                 VARCHAR(32)  DEFAULT 'UTF-8',
    -- 1 registered/online, 0 offline
    status                      INTEGER      NOT NULL DEFAULT 0,
    is_ivs_plat                 INTEGER      NOT NULL DEFAULT 0,
    is_support_audio            INTEGER      NOT NULL DEFAULT 0,
    service_type                INTEGER      NOT NULL DEFAULT 0,
    reregister_control          INTEGER      NOT NULL DEFAULT 0,
    rec_location_control        INTEGER      NOT NULL DEFAULT 0,
    stepwise_control            INTEGER      NOT NULL DEFAULT 0,
    switch_to_tcp               INTEGER      NOT NULL DEFAULT 0,
    alarm_notify_type           INTEGER      NOT NULL DEFAULT 1,
    conn_user_code_extern       VARCHAR(128),
    conn_user_privilege_extern  VARCHAR(512),
    conn_user_code_local        VARCHAR(128),
    conn_user_privilege_local   VARCHAR(512),
    stream_package              INTEGER      NOT NULL DEFAULT 0,
    device_count_per_sip        INTEGER      NOT NULL DEFAULT 1,
    -- bit flags read by ExternDomainInfo only; no statement writes it
    extend_config               BIGINT       NOT NULL DEFAULT 0
);
CREATE INDEX IF NOT EXISTS ix_extern_domain_name ON extern_domain_info (domain_name);

-- Local domain code per protocol type: DomainProtocolInfoMapper. The column name keeps the
-- bean's spelling (potocolType).
CREATE TABLE IF NOT EXISTS domain_protocol_info (
    id                SERIAL PRIMARY KEY,
    potocol_type      INTEGER     NOT NULL UNIQUE,
    conn_domain_code  VARCHAR(64)
);

-- One row per protocol type the gateway accepts (DomainExternValid: 1 IVS, 2 T/669,
-- 3 GB/T 28181, 4 GB/T 28181 extended, 5 Milestone, 6 DB33). The local domain code stays NULL
-- until it is configured; DomainServiceImpl reads these rows without a null check.
INSERT INTO domain_protocol_info (potocol_type) VALUES (1), (2), (3), (4), (5), (6)
    ON CONFLICT (potocol_type) DO NOTHING;

-- Nodes of an external domain: ExDomainNodeInfoMapper. Node codes are unique across domains.
CREATE TABLE IF NOT EXISTS ex_domain_node_info (
    node_code       VARCHAR(64)  PRIMARY KEY,
    ex_domain_code  VARCHAR(64)  NOT NULL,
    node_name       VARCHAR(128),
    ip              VARCHAR(64),
    port            INTEGER      NOT NULL DEFAULT 0
);
CREATE INDEX IF NOT EXISTS ix_node_domain ON ex_domain_node_info (ex_domain_code);

-- Devices shared to (direct 1) or received from (direct 2) an external domain:
-- ShareResInfoMapper and the share statements of DomainExternInfoMapper.
CREATE TABLE IF NOT EXISTS share_dev_info (
    id                      SERIAL PRIMARY KEY,
    device_id               VARCHAR(64)  NOT NULL,
    device_type             VARCHAR(8),
    name                    VARCHAR(256),
    main_dev_code           VARCHAR(128),
    main_dev_name           VARCHAR(256),
    manufacture             VARCHAR(128),
    model                   VARCHAR(128),
    cam_type                INTEGER      NOT NULL DEFAULT 0,
    address                 VARCHAR(256),
    parent_id               VARCHAR(64),
    group_id                VARCHAR(128),
    is_online               INTEGER      NOT NULL DEFAULT 0,
    longitude               VARCHAR(32),
    latitude                VARCHAR(32),
    origin_dev_code         VARCHAR(128),
    origin_domain_code      VARCHAR(64),
    audio_recognition_flag  VARCHAR(16),
    download_speed          VARCHAR(64),
    resolution              VARCHAR(64),
    ex_domain_code          VARCHAR(64)  NOT NULL,
    local_dev_code          VARCHAR(128),
    main_dev_id             VARCHAR(64),
    parentlocaldevcode      VARCHAR(128),
    is_guard                INTEGER      NOT NULL DEFAULT 0,
    direct                  INTEGER      NOT NULL,
    exdomain_id             INTEGER      NOT NULL DEFAULT 0,
    local_main_dev_code     VARCHAR(128),
    main_device_name        VARCHAR(256),
    ipc_device_id           VARCHAR(64),
    parent_dev_group        VARCHAR(512),
    trans_protocol          INTEGER      NOT NULL DEFAULT 0,
    is_partition            INTEGER      NOT NULL DEFAULT 0
);
CREATE INDEX IF NOT EXISTS ix_share_dom_dir_dev ON share_dev_info (ex_domain_code, direct, device_id);
CREATE INDEX IF NOT EXISTS ix_share_dom_dir_parent ON share_dev_info (ex_domain_code, direct, parent_id);
CREATE INDEX IF NOT EXISTS ix_share_local ON share_dev_info (local_dev_code);
CREATE INDEX IF NOT EXISTS ix_share_origin ON share_dev_info (origin_dev_code, origin_domain_code);

-- Device IDs once given to shared devices, kept so a re-share reuses them:
-- ShareResRelationMapper. delete_or_cancel_share_time is yyyyMMddHHmmss, '' while shared.
CREATE TABLE IF NOT EXISTS share_dev_relation (
    id                           SERIAL PRIMARY KEY,
    origin_main_dev_code         VARCHAR(128),
    origin_dev_code              VARCHAR(128),
    origin_domain_code           VARCHAR(64),
    device_id                    VARCHAR(64),
    ex_domain_code               VARCHAR(64),
    device_type                  VARCHAR(8),
    delete_or_cancel_share_time  VARCHAR(14)  NOT NULL DEFAULT ''
);
CREATE INDEX IF NOT EXISTS ix_rel_domain ON share_dev_relation (ex_domain_code);
CREATE INDEX IF NOT EXISTS ix_rel_origin ON share_dev_relation (origin_dev_code, origin_domain_code);

-- Catalog subscriptions: CatalogSubMapper. expires_time is epoch seconds as text.
CREATE TABLE IF NOT EXISTS catalog_sub (
    id                SERIAL PRIMARY KEY,
    extern_domain_id  INTEGER      NOT NULL DEFAULT 0,
    ex_domain_code    VARCHAR(64),
    device_id         VARCHAR(64),
    loc_dev_code      VARCHAR(128),
    start_time        VARCHAR(32),
    end_time          VARCHAR(32),
    direct            INTEGER      NOT NULL DEFAULT 0,
    is_cancel         VARCHAR(8),
    conn_domain_code  VARCHAR(64),
    expires_time      VARCHAR(20),
    session_id        VARCHAR(256)
);
CREATE INDEX IF NOT EXISTS ix_catalog_sub ON catalog_sub (ex_domain_code, device_id, direct);

-- Alarm/event subscriptions: EventSubMapper. Alarm times are yyyyMMddHHmmss.
CREATE TABLE IF NOT EXISTS event_sub (
    id                    SERIAL PRIMARY KEY,
    local_dev_code        VARCHAR(128),
    direct                INTEGER      NOT NULL DEFAULT 0,
    start_alarm_priority  VARCHAR(8),
    end_alarm_priority    VARCHAR(8),
    alarm_method          VARCHAR(32),
    start_alarm_time      VARCHAR(14),
    end_alarm_time        VARCHAR(14),
    device_id             VARCHAR(64),
    doamin_id             INTEGER      NOT NULL DEFAULT 0,
    extdomain_code        VARCHAR(64),
    res_type              VARCHAR(8)
);
CREATE INDEX IF NOT EXISTS ix_event_sub ON event_sub (extdomain_code, device_id, direct);

-- PTZ presets of received cameras: PtzPresetInfoMapper. camera_code is "<deviceID>#<exdomainId>",
-- the local_dev_code of the camera in share_dev_info.
CREATE TABLE IF NOT EXISTS ptz_preset_info (
    camera_code   VARCHAR(128)  NOT NULL,
    preset_index  INTEGER       NOT NULL,
    preset_name   VARCHAR(128),
    preset_token  VARCHAR(128),
    PRIMARY KEY (camera_code, preset_index)
);
