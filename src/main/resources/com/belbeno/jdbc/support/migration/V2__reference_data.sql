-- Reference data the code reads and never writes. Every name has JSON bundles under
-- threat/, threatvector/, securitycontrol/, configuration/ and guidance/ on the class path.
-- Each configuration sits under exactly one threat.

INSERT INTO THREAT (THREAT_NAME) VALUES ('desktop'), ('server');

INSERT INTO THREAT_VECTOR (THREAT_VECTOR_NAME) VALUES
    ('malware'), ('network_attack'),
    ('server_exposure'), ('privilege_abuse');

INSERT INTO SECURITY_CONTROL (SECURITY_CONTROL_NAME, WEIGHT) VALUES
    ('antivirus', 2), ('app_control', 1), ('firewall', 1), ('account_control', 1),
    ('srv_firewall', 1), ('srv_antivirus', 1), ('srv_patching', 1), ('srv_auditing', 1);

INSERT INTO CONFIGURATION (CONFIGURATION_NAME, WEIGHT) VALUES
    ('av_installed', 2), ('av_updated', 1), ('fw_enabled', 1), ('autorun_disabled', 1),
    ('smartscreen_on', 1), ('uac_enabled', 1), ('guest_disabled', 1), ('local_admin_renamed', 1),
    ('srv_fw_enabled', 1), ('srv_av_installed', 1), ('srv_rdp_nla', 1), ('srv_smb_signing', 1),
    ('srv_patch_auto', 1), ('srv_audit_logon', 1);

INSERT INTO GUIDANCE (GUIDANCE_NAME) VALUES
    ('enable_antivirus'), ('restrict_applications'), ('enable_firewall'), ('secure_accounts'),
    ('srv_harden_network'), ('srv_maintenance');

INSERT INTO THREAT_THREAT_VECTOR (THREAT_ID, THREAT_VECTOR_ID)
SELECT t.THREAT_ID, v.THREAT_VECTOR_ID FROM THREAT t, THREAT_VECTOR v
WHERE (t.THREAT_NAME, v.THREAT_VECTOR_NAME) IN (VALUES
    ('desktop', 'malware'), ('desktop', 'network_attack'),
    ('server', 'server_exposure'), ('server', 'privilege_abuse'));

INSERT INTO THREAT_VECTOR_SECURITY_CONTROL (THREAT_VECTOR_ID, SECURITY_CONTROL_ID)
SELECT v.THREAT_VECTOR_ID, c.SECURITY_CONTROL_ID FROM THREAT_VECTOR v, SECURITY_CONTROL c
WHERE (v.THREAT_VECTOR_NAME, c.SECURITY_CONTROL_NAME) IN (VALUES
    ('malware', 'antivirus'), ('malware', 'app_control'),
    ('network_attack', 'firewall'), ('network_attack', 'account_control'),
    ('server_exposure', 'srv_firewall'), ('server_exposure', 'srv_antivirus'),
    ('privilege_abuse', 'srv_patching'), ('privilege_abuse', 'srv_auditing'));

-- antivirus holds alternative configurations (the exclusive control).
INSERT INTO SECURITY_CONTROL_CONFIGURATION (SECURITY_CONTROL_ID, CONFIGURATION_ID)
SELECT c.SECURITY_CONTROL_ID, g.CONFIGURATION_ID FROM SECURITY_CONTROL c, CONFIGURATION g
WHERE (c.SECURITY_CONTROL_NAME, g.CONFIGURATION_NAME) IN (VALUES
    ('antivirus', 'av_installed'), ('antivirus', 'av_updated'),
    ('app_control', 'autorun_disabled'), ('app_control', 'smartscreen_on'), ('app_control', 'uac_enabled'),
    ('firewall', 'fw_enabled'),
    ('account_control', 'guest_disabled'), ('account_control', 'local_admin_renamed'),
    ('srv_firewall', 'srv_fw_enabled'), ('srv_firewall', 'srv_rdp_nla'), ('srv_firewall', 'srv_smb_signing'),
    ('srv_antivirus', 'srv_av_installed'),
    ('srv_patching', 'srv_patch_auto'),
    ('srv_auditing', 'srv_audit_logon'));

INSERT INTO GUIDANCE_CONFIGURATION (GUIDANCE_ID, CONFIGURATION_ID)
SELECT u.GUIDANCE_ID, g.CONFIGURATION_ID FROM GUIDANCE u, CONFIGURATION g
WHERE (u.GUIDANCE_NAME, g.CONFIGURATION_NAME) IN (VALUES
    ('enable_antivirus', 'av_installed'), ('enable_antivirus', 'av_updated'),
    ('restrict_applications', 'autorun_disabled'), ('restrict_applications', 'smartscreen_on'),
    ('restrict_applications', 'uac_enabled'),
    ('enable_firewall', 'fw_enabled'),
    ('secure_accounts', 'guest_disabled'), ('secure_accounts', 'local_admin_renamed'),
    ('srv_harden_network', 'srv_fw_enabled'), ('srv_harden_network', 'srv_rdp_nla'),
    ('srv_harden_network', 'srv_smb_signing'),
    ('srv_maintenance', 'srv_av_installed'), ('srv_maintenance', 'srv_patch_auto'),
    ('srv_maintenance', 'srv_audit_logon'));

-- Restricting applications builds on a working antivirus.
INSERT INTO GUIDANCE_GUIDANCE (FROM_GUIDANCE_ID, TO_GUIDANCE_ID)
SELECT f.GUIDANCE_ID, t.GUIDANCE_ID FROM GUIDANCE f, GUIDANCE t
WHERE f.GUIDANCE_NAME = 'restrict_applications' AND t.GUIDANCE_NAME = 'enable_antivirus';
