#!/usr/bin/env bash
# Stand-in for the host framework (stubs/): starts the host's private MariaDB on 127.0.0.1:13306
# (data, socket and log under .mariadb/, git-ignored) with database DIF and user dif/dif. Re-runnable.
set -e
cd "$(dirname "$0")/../.."
ROOT=$(pwd)/.mariadb
PORT=13306
SOCK=$ROOT/mysqld.sock
if ! command -v mariadbd >/dev/null 2>&1; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb-admin --no-defaults -uroot --socket="$SOCK" ping >/dev/null 2>&1; then
	mkdir -p "$ROOT"
	chown mysql:mysql "$ROOT" 2>/dev/null || true
	if [ ! -d "$ROOT/data/mysql" ]; then
		mariadb-install-db --no-defaults --user=mysql --datadir="$ROOT/data" \
			--auth-root-authentication-method=socket --skip-test-db >"$ROOT/install.log" 2>&1
	fi
	mariadbd --no-defaults --user=mysql --datadir="$ROOT/data" --bind-address=127.0.0.1 --port=$PORT \
		--socket="$SOCK" --pid-file="$ROOT/mysqld.pid" --log-error="$ROOT/error.log" >/dev/null 2>&1 </dev/null &
	for i in $(seq 1 60); do
		mariadb-admin --no-defaults -uroot --socket="$SOCK" ping >/dev/null 2>&1 && break
		sleep 1
	done
fi
mariadb --no-defaults -uroot --socket="$SOCK" <<'SQL'
CREATE DATABASE IF NOT EXISTS DIF;
CREATE USER IF NOT EXISTS 'dif'@'127.0.0.1' IDENTIFIED BY 'dif';
CREATE USER IF NOT EXISTS 'dif'@'localhost' IDENTIFIED BY 'dif';
GRANT ALL PRIVILEGES ON DIF.* TO 'dif'@'127.0.0.1';
GRANT ALL PRIVILEGES ON DIF.* TO 'dif'@'localhost';
SQL
echo "MariaDB ready on 127.0.0.1:$PORT (database DIF)"
