#!/usr/bin/env python3
"""Stand-in for the token acceptor: speaks its serial protocol on a pseudo-terminal linked at the path
given as its argument. Each line typed on standard input goes to the port as it is."""
import os, pty, re, select, signal, sys, threading, time, tty

settings = {"CSLSPASSWORD": "123456", "CSLSPULSEPRICE": "1", "CSLSPULSELEN": "50",
            "CSLSPULSEDELAYLEN": "100", "CSLSPULSENUMBER": "1"}
master, slave = pty.openpty()
tty.setraw(slave)
link = sys.argv[1]
if os.path.lexists(link):
    os.remove(link)
os.symlink(os.ttyname(slave), link)
signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))


def send(text):
    os.write(master, text.encode())


def restart():
    time.sleep(1)
    send("RDRIDLEOK\n")


def answer(name, value):
    if name == "SHOWSETTINGS":
        send("".join(f"{key}GET({settings[key]})\n" for key in settings))
    elif name in settings and value is not None:
        settings[name] = value
        send(name + "SETOK\n")
    elif name == "SAVESETTINGS":
        send("SAVESETTINGSOK\n")
    elif name == "REBOOT":
        threading.Thread(target=restart, daemon=True).start()


# A command ends with its closing parenthesis (the password comes with no newline) or with a newline.
command = re.compile(rb"\s*(\w+)(?:\(([^)\n]*)\)|\n)")
inputs, pending = [master, sys.stdin.fileno()], b""
try:
    while True:
        for source in select.select(inputs, [], [])[0]:
            data = os.read(source, 1024)
            if source != master:
                if data:
                    os.write(master, data)
                else:
                    inputs.remove(source)
                continue
            pending += data
            while (match := command.match(pending)):
                pending = pending[match.end():]
                value = match.group(2)
                answer(match.group(1).decode(), value.decode() if value is not None else None)
finally:
    os.remove(link)
