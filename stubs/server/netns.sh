#!/bin/sh
# Stand-in for the PC's own place on the network: puts the stand-in PC server (standin.StandInServer)
# into a network namespace of its own, joined to this host by a veth pair on the small subnet
# 10.77.0.0/24 (host side 10.77.0.1, PC side 10.77.0.2), so the app and the server can both use
# UDP port 58687 (discovery, host-name lookup, the UDP input bridge, wake-on-LAN to 10.77.0.255:7).
# Run as root. Traffic stays on the veth pair; nothing is routed elsewhere.
#
#   stubs/server/netns.sh up                    create namespace + veth
#   stubs/server/netns.sh run [folder] [pw]     build, run the server in it (foreground)
#   stubs/server/netns.sh start [folder] [pw]   same, in the background (log: target/standin-netns.log)
#   stubs/server/netns.sh stop                  stop the background server
#   stubs/server/netns.sh down                  stop, remove veth and namespace
# Point the app at it: Wi-Fi address 10.77.0.1, netmask 255.255.255.0 (broadcast 10.77.0.255).
set -e
NS=standin-pc
HOST_IF=standin-h
PC_IF=standin-p
HOST_IP=10.77.0.1
PC_IP=10.77.0.2
ROOT=$(cd "$(dirname "$0")/../.." && pwd)
PIDFILE=$ROOT/target/standin-netns.pid

build() {
	mkdir -p "$ROOT/target/server"
	javac -nowarn -d "$ROOT/target/server" $(find "$ROOT/stubs/server" -name '*.java')
}

case "$1" in
up)
	if ip netns list | grep -q "^$NS\b"; then echo "namespace $NS is up"; exit 0; fi
	ip netns add $NS
	ip link add $HOST_IF type veth peer name $PC_IF
	ip link set $PC_IF netns $NS
	ip addr add $HOST_IP/24 brd + dev $HOST_IF
	ip link set $HOST_IF up
	ip netns exec $NS ip addr add $PC_IP/24 brd + dev $PC_IF
	ip netns exec $NS ip link set $PC_IF up
	ip netns exec $NS ip link set lo up
	echo "namespace $NS: server side $PC_IP, app side $HOST_IP (broadcast 10.77.0.255)"
	;;
run)
	build
	exec ip netns exec $NS java -cp "$ROOT/target/server" standin.StandInServer $PC_IP 58687 "${2:-$ROOT/target/standin-files}" ${3:+"$3"}
	;;
start)
	build
	ip netns exec $NS java -cp "$ROOT/target/server" standin.StandInServer $PC_IP 58687 "${2:-$ROOT/target/standin-files}" ${3:+"$3"} \
		>"$ROOT/target/standin-netns.log" 2>&1 &
	echo $! >"$PIDFILE"
	for i in $(seq 1 50); do grep -q 'stand-in PC server' "$ROOT/target/standin-netns.log" && break; sleep 0.2; done
	cat "$ROOT/target/standin-netns.log"
	;;
stop)
	if [ -f "$PIDFILE" ]; then kill "$(cat "$PIDFILE")" 2>/dev/null || true; rm -f "$PIDFILE"; fi
	;;
down)
	"$0" stop
	ip link del $HOST_IF 2>/dev/null || true
	ip netns del $NS 2>/dev/null || true
	;;
*)
	echo "usage: $0 up|run [folder] [password]|start [folder] [password]|stop|down" >&2
	exit 2
	;;
esac
