// Configuration script, run at startup and on restart
print("Configuration script loaded");
