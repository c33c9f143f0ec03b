#!/bin/sh
# Starts the program the way the host engine does, through the host-engine stand-in in stubs/
# (standin.HostLauncher: JNI shim, engine thread, setMatlabAvailable, then the desktop).
# Builds first when the build output is missing. With no display: xvfb-run -a ./run.sh
cd "$(dirname "$0")" || exit 1
if [ ! -f target/classes/standin/HostLauncher.class ] || [ ! -f target/native/libhoststandin.so ]; then
    mvn -B -q package -DskipTests || exit 1
fi
XERCES="$HOME/.m2/repository/xerces/xercesImpl/2.12.2/xercesImpl-2.12.2.jar"
exec java -Djava.library.path=target/native -Dhost.root=stubs/root -cp "target/classes:$XERCES" standin.HostLauncher "$@"
