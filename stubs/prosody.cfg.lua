-- Stand-in for the TCL XMPP server im.aircon.example: the real prosody, configured for loopback.
-- Run from the project's root (data goes to target/prosody): prosody -F --config stubs/prosody.cfg.lua
-- Accounts register in-band; plain auth without TLS (smack 3.2.1). stubs/mod_auth_tcl_account.lua keeps
-- the accounts where the HTTP stand-in's account API reads them; stubs/mod_tcl_bind.lua stands in
-- for the server's binding of devices to users.
run_as_root = true
pidfile = "prosody.pid"
data_path = "target/prosody"
log = { info = "target/prosody/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
plugin_paths = { "../../stubs" } -- relative to data_path, prosody's working directory
modules_enabled = { "roster", "saslauth", "register", "vcard", "disco", "ping", "tcl_bind" }
modules_disabled = { "s2s", "offline" }
authentication = "tcl_account"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
min_seconds_between_registrations = 0

VirtualHost "im.aircon.example"
