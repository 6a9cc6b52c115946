-- Sample published menus for menus.json: granted to the user, to a role, created by the user, the preset user's.
MERGE INTO T_QING_PUBLISH KEY (FID) VALUES
    ('P1', 'Budget', '0', 'qing', 'S1', '{"appId":"1ABC","appNumber":"fi_ap"}', '1'),
    ('P2', 'Cash flow', '0', 'qing', 'S2', '{"appId":"1ABC","appNumber":"fi_ap","appMenuId":"M1"}', '1'),
    ('P3', 'Aging', '0', 'extreport', 'S3', '{"appId":"1ABC","appNumber":"fi_ap","appMenuId":"M1","appMenuId2":"M2"}', '1001'),
    ('P4', 'Preset dashboard', '0', 'qing', 'S4', '{"appId":"1ABC","appNumber":"fi_ap"}', '100000'),
    ('P5', 'Preset report', '0', 'extreport', 'S5', '{"appId":"1ABC","appNumber":"fi_ap"}', '100000'),
    ('P6', 'Hidden', '0', 'qing', 'S6', '{"appId":"1ABC","appNumber":"fi_ap"}', '1'),
    ('P7', 'Other app', '0', 'qing', 'S7', '{"appId":"2DEF","appNumber":"fi_ar"}', '1001');
MERGE INTO T_QING_PERMPUBLISH KEY (FPUBLISHID, FVIEWERID, FTYPE) VALUES
    ('P1', '1001', '0'), ('P2', 'R1', '1'), ('P6', '2002', '0');
MERGE INTO T_QING_PUB_APP_MENU KEY (FID) VALUES
    ('AM1', 'P1', '1ABC', 'kdfont kdfont-yibiaoban'), ('AM2', 'P2', '1ABC', 'kdfont kdfont-chart'),
    ('AM3', 'P3', '1ABC', 'kdfont kdfont-report'), ('AM4', 'P4', '1ABC', 'kdfont kdfont-chart'),
    ('AM5', 'P5', '1ABC', 'kdfont kdfont-report'), ('AM6', 'P6', '1ABC', 'kdfont kdfont-chart'),
    ('AM7', 'P7', '2DEF', 'kdfont kdfont-chart');
