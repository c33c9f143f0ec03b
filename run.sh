#!/bin/sh
# Starts the program the way the host engine does, through the host-engine stand-in in stubs/
# (standin.HostLauncher: JNI shim, engine thread, setMatlabAvailable, then the desktop).
# Builds first when the build output is missing. With no display: xvfb-run -a ./run.sh
cd "$(dirname "$0")" || exit 1
if [ ! -f target/classes/standin/HostLauncher.class ] || [ ! -f target/native/libhoststandin.so ]; then
    mvn -B -q package -DskipTests || exit 1
fi
M2="$HOME/.m2/repository"
XERCES="$M2/xerces/xercesImpl/2.12.2/xercesImpl-2.12.2.jar"
# the stand-in engine's HDF4 reader and its logging API
NETCDF="$M2/edu/ucar/netcdf/4.2/netcdf-4.2.jar:$M2/org/slf4j/slf4j-api/1.7.36/slf4j-api-1.7.36.jar"
exec java -Djava.library.path=target/native -Dhost.root=stubs/root -cp "target/classes:$XERCES:$NETCDF" standin.HostLauncher "$@"
