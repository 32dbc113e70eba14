#!/bin/bash
# Starts the Eclipse IDE workbench with the plug-ins, the stand-ins and the appid service stand-in.
# Settings (environment): PRIROVIO_USER signed-in user (default developer; empty: nobody),
# PRIROVIO_CODEDIR folder of the users' code folders (unset: none), APPID_PORT (default 8765),
# RUN_DIR (default target/ide: its workspace is kept). Further arguments go to Eclipse (e.g. -dev).
set -euo pipefail
cd "$(dirname "$0")"; ROOT=$PWD; R=$(realpath -m "${RUN_DIR:-$ROOT/target/ide}"); PORT=${APPID_PORT:-8765}
jars() { ls stubs/target/com.prirovio.stubs-*.jar com.prirovio.projects/target/com.prirovio.projects-*.jar com.prirovio.projects.ui/target/com.prirovio.projects.ui-*.jar 2>/dev/null; }
[ "$(jars | wc -l)" = 3 ] || mvn -B -q package -DskipTests
mkdir -p "$R/install" && rm -rf "$R/configuration"
mvn -B -q -N dependency:build-classpath -Dmdep.outputFile="$R/cp.txt"
list=$( { tr ':' '\n' < "$R/cp.txt" | grep -vE '/org\.eclipse\.osgi-|launcher|junit|opentest4j|apiguardian'; jars | xargs readlink -f; } \
  | sed -E -e 's#^#reference:file:#' -e 's#(felix\.scr|equinox\.common|equinox\.event)-[^/]*\.jar$#&@2:start#' -e 's#core\.runtime-[^/]*\.jar$#&@4:start#' | paste -sd, -)
mkdir -p "$R/configuration" && printf 'osgi.bundles=%s\nosgi.bundles.defaultStartLevel=4\n' "$list" > "$R/configuration/config.ini"
java -cp stubs/target/classes com.prirovio.cloud.AppidServer "$PORT" & SERVER=$!
trap 'kill $SERVER' EXIT
export GDK_BACKEND=x11 NO_AT_BRIDGE=1 SWT_GTK3=1
java -Dprirovio.user="${PRIROVIO_USER-developer}" -Dprirovio.codedir="${PRIROVIO_CODEDIR-}" \
  -Dprirovio.appid.url="http://localhost:$PORT/apply" -Dosgi.framework=file:/usr/share/java/eclipse-osgi.jar \
  -jar /usr/share/java/equinox-launcher.jar -install "$R/install" -configuration "$R/configuration" -data "$R/workspace" \
  -application org.eclipse.ui.ide.workbench -nosplash -consoleLog "$@"
