#!/bin/bash
# Starts the app's backend on localhost only: PostgreSQL in a fresh folder, then Parse Server at
# http://localhost:1337/parse with the keys of the app's settings and main.js as Cloud Code.
# Does nothing while the server already answers.
set -e
cd "$(dirname "$0")"
health() { curl -sf http://localhost:1337/parse/health | grep -q ok; }
health && exit 0
db=/tmp/pk-postgres
export PATH=/usr/lib/postgresql/15/bin:$PATH
if ! su postgres -c "pg_ctl -D $db status" > /dev/null 2>&1; then
	rm -rf $db && mkdir -p $db && chown postgres $db
	su postgres -c "initdb -D $db --auth=trust -E UTF8 --locale=C.UTF-8" > /dev/null
	su postgres -c "pg_ctl -D $db -l $db/log -o '-c listen_addresses=localhost -p 5433 -k $db' -w start" > /dev/null
	su postgres -c "createdb -h localhost -p 5433 pk"
fi
[ -d node_modules ] || npm ci --no-audit --no-fund
nohup node_modules/.bin/parse-server --appId pk --clientKey pk-client-key --masterKey pk-master-key \
	--databaseURI postgres://postgres@localhost:5433/pk --cloud main.js \
	--serverURL http://localhost:1337/parse --mountPath /parse --port 1337 --host 127.0.0.1 \
	> /tmp/pk-parse-server.log 2>&1 &
for i in $(seq 60); do
	health && exit 0
	sleep 1
done
cat /tmp/pk-parse-server.log
exit 1
