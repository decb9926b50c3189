-- Stand-in for the TCL server's one user base (a prosody auth module, not the real server): the
-- XMPP accounts are the HTTP account API's users. Each account is the file accounts/<user> in
-- prosody's data path (target/prosody), whose first line is the lower-case hex MD5 of its password,
-- the form the account API exchanges; the lines after it are the account API's own records. The
-- HTTP stand-in (stubs/server/standin/HttpStandInAccounts.java) reads and
-- writes the same files and seeds them with its users. In-band registration creates the file; a
-- PLAIN login is checked against it.
local new_sasl = require "util.sasl".new;
local md5 = require "util.hashes".md5;

local dir = prosody.paths.data.."/accounts/";
require "lfs".mkdir(dir);

local function stored(username)
	local file = io.open(dir..username);
	if not file then return nil; end
	local hash = file:read("*l");
	file:close();
	return hash;
end

local provider = {};

function provider.test_password(username, password)
	if stored(username) == md5(password, true) then return true; end
	return nil, "Auth failed. Invalid username or password.";
end

function provider.set_password(username, password)
	local file, err = io.open(dir..username, "w");
	if not file then return nil, err; end
	file:write(md5(password, true), "\n");
	file:close();
	return true;
end

provider.create_user = provider.set_password;

function provider.user_exists(username)
	return stored(username) ~= nil;
end

function provider.delete_user(username)
	return os.remove(dir..username);
end

function provider.get_sasl_handler()
	return new_sasl(module.host, {
		plain_test = function(_, username, password)
			return provider.test_password(username, password), true;
		end
	});
end

module:provides("auth", provider);
