-- Stand-in for the TCL server's device binding (a prosody module, not the real server): a message
-- to the server's domain whose body is bindDevice (TclDeviceSendTool.bindDevice) or a phone's
-- reportDeviceTab of a device it found (UDPDevice) makes the user and each device contacts of each
-- other, named by the device's vCard NICKNAME; unbindDevice undoes it.
-- The reply keeps the message's id and carries <Return>ok</Return>, or error for another user.
-- A device's vCard also holds its lock (DEVLOCK on/off); the device sets it anew when it takes a new
-- name or lock, and each bound user's item follows: the name, and a pending subscription while locked.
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

-- The user's item for a device, from the device's vCard.
local function device_item(device, vcard)
	return { subscription = "both", name = vcard and vcard:get_child_text("NICKNAME") or device,
		ask = vcard and vcard:get_child_text("DEVLOCK") == "on" and "subscribe" or nil, groups = {} };
end

-- A device's new vCard goes to the items of its users, who are the contacts in its own roster.
module:hook("iq/bare/vcard-temp:vCard", function(event)
	local origin, stanza = event.origin, event.stanza;
	if stanza.attr.type ~= "set" or stanza.attr.to then return; end
	local device_jid = origin.username.."@"..host;
	for user_jid, item in pairs(rostermanager.load_roster(origin.username, host)) do
		if item.subscription == "both" then
			set_contact(user_jid:match("^[^@]*"), device_jid, device_item(origin.username, stanza.tags[1]));
		end
	end
end, 1); -- before mod_vcard stores it

-- A locked device's pending subscription is not resent at the user's login: it would be approved.
module:hook("pre-presence/bare", function(event)
	local item = event.origin.roster and event.origin.roster[event.stanza.attr.to];
	if event.stanza.attr.type == "subscribe" and item and item.subscription == "both" and item.ask then
		return true;
	end
end, 1);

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
				set_contact(user, device_jid, device_item(device, st.deserialize(vcards:get(device))));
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
