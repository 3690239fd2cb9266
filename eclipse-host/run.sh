#!/bin/bash
# Starts the Eclipse 2023-12 workbench assembled from Maven Central (eclipse-host/target/eclipse)
# on a workspace made from eclipse-host/workspace (a Java project "demo" with a design), under a
# virtual display (Xvfb) unless DISPLAY is set. Builds the workbench first when it is missing.
#
#   eclipse-host/run.sh [--build] [--fresh] [--check FILE]
#                       [--new-design NAME] [--open PATH [--editor ID]] [eclipse arguments...]
#
#   --build       build the workbench again (mvn package of eclipse-host and what it needs)
#   --fresh       start from a new copy of the workspace
#   --check FILE  write the state of the workbench, projects and bundles to FILE, then close
#   --new-design NAME  create the design NAME in /demo/src/com/example with the plug-in's
#                 new-design wizard (File > New > Vaadin Design, then Finish)
#   --open PATH   open the workspace file PATH (e.g. /demo/src/com/example/MainDesign.html),
#                 in the editor ID if given
#
# Environment: ECLIPSE_DIR (the installation, default eclipse-host/target/eclipse), WORKSPACE_DIR
# (default eclipse-host/target/workspace), CONFIG_DIR (the configuration area, default
# eclipse-host/target/configuration), XVFB_SCREEN (1600x1000x24).
set -euo pipefail

here=$(cd "$(dirname "$0")" && pwd)
host=${ECLIPSE_DIR:-$here/target/eclipse}
workspace=${WORKSPACE_DIR:-$here/target/workspace}
configuration=${CONFIG_DIR:-$here/target/configuration}

build=
fresh=
props=()
while [[ $# -gt 0 ]]; do
    case $1 in
        --build) build=1; shift ;;
        --fresh) fresh=1; shift ;;
        --check) props+=("-Declipsehost.check=$2"); shift 2 ;;
        --open) props+=("-Declipsehost.open=$2"); shift 2 ;;
        --new-design) props+=("-Declipsehost.newDesign=$2"); shift 2 ;;
        --editor) props+=("-Declipsehost.editor=$2"); shift 2 ;;
        *) break ;;
    esac
done

if [[ -n $build || ! -f $host/configuration/config.ini ]]; then
    (cd "$here/.." && mvn -q -B -pl eclipse-host -am package -DskipTests)
fi

if [[ -n $fresh ]]; then
    rm -rf "$workspace" "$configuration"
fi
if [[ ! -d $workspace ]]; then
    mkdir -p "$workspace"
    cp -r "$here/workspace/." "$workspace/"
    # the Vaadin jars on the demo project's class path (.classpath)
    mkdir -p "$workspace/demo/lib"
    cp "$here"/target/demo-lib/*.jar "$workspace/demo/lib/"
fi

xvfb=
eclipse=
cleanup() {
    for pid in $eclipse $xvfb; do
        kill "$pid" 2>/dev/null || true
    done
}
trap cleanup EXIT
trap 'exit 143' TERM INT
if [[ -z ${DISPLAY:-} ]]; then
    if ! command -v Xvfb >/dev/null; then
        echo "[eclipse-host] needs a DISPLAY or Xvfb (apt-get install xvfb)" >&2
        exit 1
    fi
    # Xvfb takes a free display number itself and writes it to the file
    mkdir -p "$here/target"
    displayfile=$(mktemp "$here/target/xvfb-display.XXXXXX")
    Xvfb -displayfd 3 -screen 0 "${XVFB_SCREEN:-1600x1000x24}" -nolisten tcp \
        3>"$displayfile" >/dev/null 2>&1 &
    xvfb=$!
    for _ in $(seq 100); do
        [[ -s $displayfile ]] && break
        sleep 0.1
    done
    export DISPLAY=:$(head -1 "$displayfile")
    rm -f "$displayfile"
    echo "[eclipse-host] Xvfb on DISPLAY=$DISPLAY"
fi

# hand-offs to the desktop (browser, mail) only log: xdg-open/xdg-email on the PATH and the
# default handlers of web pages and mail point at bin/handoff, which writes them to the
# workspace's .metadata/handoff.log
xdg=$here/target/xdg
mkdir -p "$xdg/bin" "$xdg/config" "$xdg/data/applications"
for tool in xdg-open xdg-email x-www-browser sensible-browser firefox mozilla netscape; do
    ln -sf "$here/bin/handoff" "$xdg/bin/$tool"
done
printf '[Desktop Entry]\nType=Application\nName=hand-off\nExec=%s %%u\nNoDisplay=true\n' \
    "$here/bin/handoff" >"$xdg/data/applications/eclipsehost-handoff.desktop"
printf '[Default Applications]\n' >"$xdg/config/mimeapps.list"
for type in text/html x-scheme-handler/http x-scheme-handler/https x-scheme-handler/mailto; do
    echo "$type=eclipsehost-handoff.desktop" >>"$xdg/config/mimeapps.list"
done
export PATH=$xdg/bin:$PATH XDG_CONFIG_HOME=$xdg/config XDG_DATA_HOME=$xdg/data
export ECLIPSEHOST_HANDOFF_LOG=${ECLIPSEHOST_HANDOFF_LOG:-$workspace/.metadata/handoff.log}

launcher=$(ls "$host"/plugins/org.eclipse.equinox.launcher_*.jar)
# as Eclipse's eclipse.ini: all system modules, G1; the install area stays read-only
java -Xms256m -Xmx2g -XX:+UseG1GC --add-modules=ALL-SYSTEM \
    -Dosgi.requiredJavaVersion=17 -Dosgi.dataAreaRequiresExplicitInit=true \
    "${props[@]}" \
    -jar "$launcher" -install "$host" -configuration "$configuration" -data "$workspace" \
    -pluginCustomization "$here/plugin_customization.ini" -nosplash -consoleLog "$@" &
eclipse=$!
wait $eclipse
