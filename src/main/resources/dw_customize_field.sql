CREATE TABLE dw_customize_field (
    config_id BIGINT PRIMARY KEY,
    table_name VARCHAR(64),
    field_id VARCHAR(64),
    field_label VARCHAR(255),
    field_type VARCHAR(32),
    field_config TEXT,
    tenantsid BIGINT
)
