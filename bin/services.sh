#!/bin/sh
# Installs (when missing) and starts MariaDB and Redis on localhost, then creates the
# database user and the database named in conf/configuration.properties.
# With the arguments <database prefix> <Redis port> <DFS folder> (the pom runs it so before the tests),
# it makes the test run's own afresh instead: the Redis on that port is started or emptied, each
# database whose name starts with the prefix (the stand-in's db.name.prefix) is dropped and the prefixed
# db.name created, and the DFS folder is deleted.
set -e
cd "$(dirname "$0")/.."
[ $# -eq 0 ] || [ -n "$1" -a -n "$2" ] || { echo "The test run's services need a database prefix and a Redis port" >&2; exit 1; }
prop() { sed -n "s/^$1=//p" conf/configuration.properties | tail -1; }
DB_NAME=$1$(prop db.name)
DB_USER=$(prop db.user)
DB_PASSWORD=$(prop db.password)
REDIS_PORT=${2:-$(prop redis.port)}

missing=""
command -v mariadbd >/dev/null 2>&1 || [ -x /usr/sbin/mariadbd ] || missing="$missing mariadb-server"
command -v redis-server >/dev/null 2>&1 || missing="$missing redis-server"
if [ -n "$missing" ]; then
	apt-get update -q
	DEBIAN_FRONTEND=noninteractive apt-get install -y -q $missing
fi

if ! mariadb-admin ping >/dev/null 2>&1; then
	mkdir -p /run/mysqld
	chown mysql:mysql /run/mysqld 2>/dev/null || true
	[ -d /var/lib/mysql/mysql ] || mariadb-install-db --user=mysql >/dev/null
	(mariadbd-safe --user=mysql >/dev/null 2>&1 &)
	i=0
	until mariadb-admin ping >/dev/null 2>&1; do
		i=$((i + 1))
		[ $i -gt 60 ] && { echo "MariaDB did not start" >&2; exit 1; }
		sleep 1
	done
fi

if ! redis-cli -p "$REDIS_PORT" ping >/dev/null 2>&1; then
	redis-server --port "$REDIS_PORT" --bind 127.0.0.1 --save "" --daemonize yes >/dev/null
	i=0
	until redis-cli -p "$REDIS_PORT" ping >/dev/null 2>&1; do
		i=$((i + 1))
		[ $i -gt 30 ] && { echo "Redis did not start" >&2; exit 1; }
		sleep 1
	done
fi

if [ $# -gt 0 ]; then
	redis-cli -p "$REDIS_PORT" flushall >/dev/null
	mariadb -N -e 'SHOW DATABASES' | awk -v p="$1" 'index($0, p) == 1' | while read -r db; do
		mariadb -e "DROP DATABASE \`$db\`"
	done
	rm -rf "$3"
fi

mariadb <<SQL
CREATE DATABASE IF NOT EXISTS \`$DB_NAME\`;
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
CREATE USER IF NOT EXISTS '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASSWORD';
GRANT ALL PRIVILEGES ON *.* TO '$DB_USER'@'localhost';
GRANT ALL PRIVILEGES ON *.* TO '$DB_USER'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL
echo "MariaDB and Redis are running; database $DB_NAME ready for $DB_USER"
