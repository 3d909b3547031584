#!/usr/bin/env bash
# Starts the plug-in in a real Eclipse workbench on the current display, with the stand-in host
# application (stubs/app) and the stand-in host bundles (stubs/host); builds them first if needed.
# Kept between starts, in workbench/ at the project root: instance/ (the preferences),
# install/ (osgi.install.area, where TLS looks for server-trust.pem and server-key.pem when no
# paths are set) and configuration/ (the bundles' own storage, such as imported certificates).
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
bundles=$root/stubs/app/target/bundles
[ -f "$root/stubs/app/target/host-app-1.0.0.jar" ] || (cd "$root" && mvn -B -q install -DskipTests)
work=$root/workbench
mkdir -p "$work/instance" "$work/install" "$work/configuration" "$root/stubs/app/target/batik/META-INF"

# batik-css and the jars it needs carry no OSGi headers: one directory bundle holds them.
batik=$root/stubs/app/target/batik
classpath=() packages=()
for jar in "$bundles"/batik-*.jar "$bundles"/xmlgraphics-commons-*.jar "$bundles"/xml-apis-ext-*.jar \
        "$bundles"/commons-io-*.jar "$bundles"/commons-logging-*.jar; do
    classpath+=("external:$jar")
    packages+=($(jar tf "$jar" | sed -n 's|/[^/]*\.class$||p' | sort -u | tr / .))
done
{
    echo "Manifest-Version: 1.0"
    echo "Bundle-ManifestVersion: 2"
    echo "Bundle-SymbolicName: org.apache.batik.css"
    echo "Bundle-Version: 1.16.0"
    echo "Bundle-ClassPath: $(IFS=,; echo "${classpath[*]}")"
    echo "Export-Package: $(printf '%s\n' "${packages[@]}" | sort -u | paste -sd,)"
    echo "Import-Package: org.w3c.css.sac"
} > "$batik/META-INF/MANIFEST.MF"

entries=("reference:file:$batik")
for jar in "$bundles"/*.jar "$root/stubs/app/target/host-app-1.0.0.jar"; do
    name=$(basename "$jar")
    case "$name" in
        org.eclipse.osgi-*|org.eclipse.equinox.launcher-*|osgi.annotation-*|batik-*|xmlgraphics-commons-*|xml-apis-ext-*|commons-io-*|commons-logging-*|animal-sniffer-*) continue ;;
        org.apache.felix.scr-*) start=@1:start ;;
        org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) start=@2:start ;;
        org.eclipse.core.runtime-*) start=@start ;;
        *) start= ;;
    esac
    entries+=("reference:file:$jar$start")
done
cat > "$work/configuration/config.ini" <<INI
osgi.bundles=$(IFS=,; echo "${entries[*]}")
osgi.bundles.defaultStartLevel=4
osgi.checkConfiguration=true
eclipse.application=com.tallarix.rice.app.application
eclipse.pluginCustomization=$root/stubs/app/plugin_customization.ini
INI
# The Equinox launcher stops the framework and ends the JVM once the workbench exits.
exec java -Dosgi.framework="file:$(echo "$bundles"/org.eclipse.osgi-*.jar)" -Dosgi.instance.area="$work/instance" \
    -Dosgi.install.area="$work/install" -jar "$bundles"/org.eclipse.equinox.launcher-*.jar \
    -configuration "$work/configuration" -consoleLog "$@"
