#!/bin/sh
# Installs (when missing) and starts MariaDB and Redis on localhost, then creates the
# database user and the database named in conf/configuration.properties.
set -e
cd "$(dirname "$0")/.."
prop() { sed -n "s/^$1=//p" conf/configuration.properties | tail -1; }
DB_NAME=$(prop db.name)
DB_USER=$(prop db.user)
DB_PASSWORD=$(prop db.password)
REDIS_PORT=$(prop redis.port)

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

mariadb <<SQL
CREATE DATABASE IF NOT EXISTS \`$DB_NAME\`;
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
CREATE USER IF NOT EXISTS '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASSWORD';
GRANT ALL PRIVILEGES ON *.* TO '$DB_USER'@'localhost';
GRANT ALL PRIVILEGES ON *.* TO '$DB_USER'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL
echo "MariaDB and Redis are running; database $DB_NAME ready for $DB_USER"
