#!/usr/bin/env bash
# Stand-in for the host framework (stubs/): starts the host's MariaDB, then builds the module and runs its tests.
set -e
cd "$(dirname "$0")/../.."
bash stubs/scripts/mariadb.sh
mvn -B verify
