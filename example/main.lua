-- A Corona app's main.lua that opens the PeanutLabs rewards center.
local peanutlabs = require "plugin.peanutlabs"

local function listener( event )
	print( "event:", event.name, event.provider, event.type, event.phase )
	if event.phase == "init" then
		peanutlabs.show()
	end
end

-- Too early: the plug-in logs an ERROR and opens nothing.
peanutlabs.show()

peanutlabs.init( listener, { userId = "user-1", appId = 1234, appKey = "app-key" } )
