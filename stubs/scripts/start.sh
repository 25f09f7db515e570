#!/usr/bin/env bash
# Stand-in for the host framework (stubs/): starts the host's MariaDB, builds the module and starts the host with it.
set -e
cd "$(dirname "$0")/../.."
bash stubs/scripts/mariadb.sh
mvn -B -q package -DskipTests dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java -cp "target/classes:$(cat target/classpath.txt)" pt.bratevex.dif.startup.DIFStartup
