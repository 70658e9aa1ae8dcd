// Configuration script, run at startup and on restart
print("Configuration script loaded");

// Called for each new remote card session
function performCardUpdate(session, pathInfo, queryString) {
	session.cardUpdates = (session.cardUpdates || 0) + 1;
	print("performCardUpdate " + pathInfo + "?" + queryString + ", card update " + session.cardUpdates + " in this session");
}
