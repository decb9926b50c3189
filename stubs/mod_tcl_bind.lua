-- Stand-in for the TCL server's device binding (a prosody module, not the real server): a message
-- to the server's domain whose body is bindDevice (TclDeviceSendTool.bindDevice) or a phone's
-- reportDeviceTab of a device it found (UDPDevice) makes the user and each device contacts of each
-- other, named by the device's vCard NICKNAME; unbindDevice undoes it.
-- The reply keeps the message's id and carries <Return>ok</Return>, or error for another user.
local rostermanager = require "core.rostermanager";
local st = require "util.stanza";
local host = module.host;
local vcards = module:open_store("vcard");

local function set_contact(user, contact, item)
	local roster = rostermanager.load_roster(user, host);
	roster[contact] = item;
	rostermanager.save_roster(user, host, roster, contact);
	rostermanager.roster_push(user, host, contact);
end

module:hook("message/host", function(event)
	local origin, stanza = event.origin, event.stanza;
	local body = stanza:get_child_text("body") or "";
	local msgid = body:match('msgid="(%w+)"');
	if msgid ~= "bindDevice" and msgid ~= "unbindDevice" and msgid ~= "reportDeviceTab" then return; end
	local user = body:match("<UserMAC>(.-)</UserMAC>");
	local result = "error";
	if user == origin.username then
		local user_jid = user.."@"..host;
		for device in body:gmatch("<DevMAC[^>]*>(.-)</DevMAC>") do
			device = device:lower():match("^[^@]*");
			local device_jid = device.."@"..host;
			if msgid ~= "unbindDevice" then
				local vcard = st.deserialize(vcards:get(device));
				local name = vcard and vcard:get_child_text("NICKNAME") or device;
				set_contact(user, device_jid, { subscription = "both", name = name, groups = {} });
				set_contact(device, user_jid, { subscription = "both", name = user, groups = {} });
				module:send(st.presence({ type = "probe", from = user_jid, to = device_jid }));
				module:send(st.presence({ type = "probe", from = device_jid, to = user_jid }));
			else
				set_contact(user, device_jid, nil);
				set_contact(device, user_jid, nil);
			end
		end
		result = "ok";
	end
	origin.send(st.reply(stanza):tag("body"):text('<msg msgid="'..msgid..'" type="Notify" seq="0"><Return>'
		..result..'</Return></msg>'));
	return true;
end);
