#!/usr/bin/env bash
# Stand-in for the host framework (stubs/): starts the host's MariaDB, then builds the module and runs its tests.
# A MariaDB that this script started is stopped again at its end.
set -e
cd "$(dirname "$0")/../.."
SOCK=$(pwd)/.mariadb/mysqld.sock
if ! mariadb-admin --no-defaults -uroot --socket="$SOCK" ping >/dev/null 2>&1; then
	trap 'mariadb-admin --no-defaults -uroot --socket="$SOCK" shutdown' EXIT
fi
bash stubs/scripts/mariadb.sh
mvn -B verify
