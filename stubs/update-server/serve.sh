#!/bin/sh
# Stand-in for the update server that Help > Check for Update asks (version.updateurl in
# src/main/resources/de/lorlavio/util/version/version.properties: http://127.0.0.1:8765/update.properties).
# It serves an update description on 127.0.0.1:8765 with python3's http.server until stopped (Ctrl+C).
#   stubs/update-server/serve.sh available   a higher build: the program offers the update
#   stubs/update-server/serve.sh current     the program's own build: "No updates available!"
# Without a running server the program reports that checking for an update failed.
case "${1:-available}" in
	available|current) ;;
	*) echo "usage: $0 [available|current]" >&2; exit 2 ;;
esac
exec python3 -m http.server 8765 --bind 127.0.0.1 --directory "$(dirname "$0")/${1:-available}"
