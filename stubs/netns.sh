#!/usr/bin/env bash
# A private network for running the agent stand-in on this machine: the app and the agent both bind
# UDP port 13894, so the agent gets a network namespace of its own, joined to this one by a veth
# pair on a subnet used only between the two ends. Needs root and iproute2.
#   stubs/netns.sh up     creates it; prints this side's address and netmask ("10.138.94.1 255.255.255.0")
#   stubs/netns.sh run CMD...   runs a command (the agent) inside the namespace
#   stubs/netns.sh down   removes it
set -euo pipefail
ns=uagent
host_ip=10.138.94.1
agent_ip=10.138.94.2
case "${1:-}" in
  up)
    "$0" down
    ip netns add "$ns"
    ip link add uagent0 type veth peer name uagent1
    ip link set uagent1 netns "$ns"
    ip addr add "$host_ip/24" broadcast + dev uagent0
    ip link set uagent0 up
    ip netns exec "$ns" ip addr add "$agent_ip/24" broadcast + dev uagent1
    ip netns exec "$ns" ip link set uagent1 up
    ip netns exec "$ns" ip link set lo up
    echo "$host_ip 255.255.255.0"
    ;;
  run)
    shift
    exec ip netns exec "$ns" "$@"
    ;;
  down)
    { ip netns pids "$ns" 2>/dev/null || true; } | xargs -r kill -9
    ip netns del "$ns" 2>/dev/null || true
    ip link del uagent0 2>/dev/null || true
    ;;
  *)
    echo "usage: $0 up|run CMD...|down" >&2
    exit 2
    ;;
esac
