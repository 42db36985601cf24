#!/usr/bin/env python3
"""Writes the editor's bundled placeholder assets into src/main/assets (run from the checkout's root).

soundEffects/: soundEffectsList.json naming each effect, and <name>/<name>.webp (its icon) and
<name>/<name>.mp3 (silent MPEG-1 Layer III frames of the given length), as the sound-effect panel
reads them once App has copied the folder to the device.
paster/<name>/: icon.png, image.webp and bbcm (the package's md5, which marks it complete), a
static sticker; animatedPaster/<name>/: icon.png, config.json, frame0.png ... and bbcm, an
animated one. They are what the sticker panel lists when the server's list can't be had, once
App has copied them to the device. Images are PNG data (the .webp names are the ones the code
opens; decoders read the content).
"""
import hashlib
import json
import os
import struct
import zlib

ROOT = os.path.join("src", "main", "assets")
SOUND_EFFECTS = [("applause", 2.0, 0xf5a623), ("laugh", 1.5, 0x7ed321), ("whistle", 1.0, 0x4a90e2),
                 ("bell", 1.0, 0xbd10e0)]
STATIC_STICKERS = [("smile", 0xffcc00), ("sun", 0xff7f00)]
ANIMATED_STICKERS = [("bubbles", 0x33aaff, 3)]


def png(size, rgb, radius_ratio=0.45):
    """A size x size RGBA PNG: a disc of colour rgb on a transparent ground."""
    r, g, b = (rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff
    c = (size - 1) / 2.0
    radius = size * radius_ratio
    raw = bytearray()
    for y in range(size):
        raw.append(0)
        for x in range(size):
            inside = (x - c) ** 2 + (y - c) ** 2 <= radius ** 2
            raw += bytes((r, g, b, 255)) if inside else bytes(4)

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)

    header = struct.pack(">IIBBBBB", size, size, 8, 6, 0, 0, 0)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", header) + chunk(b"IDAT", zlib.compress(bytes(raw), 9))
            + chunk(b"IEND", b""))


def silent_mp3(seconds):
    """MPEG-1 Layer III, 32 kbit/s, 44.1 kHz, mono: 104-byte frames of 1152 samples, all silent."""
    frame = b"\xff\xfb\x10\xc4" + bytes(100)
    count = int(round(seconds * 44100 / 1152))
    return frame * count


def write(path, data):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


def main():
    effects = os.path.join(ROOT, "soundEffects")
    for name, seconds, rgb in SOUND_EFFECTS:
        write(os.path.join(effects, name, name + ".webp"), png(64, rgb))
        write(os.path.join(effects, name, name + ".mp3"), silent_mp3(seconds))
    listing = {"soundEffectsList": [{"name": name} for name, _, _ in SOUND_EFFECTS]}
    write(os.path.join(effects, "soundEffectsList.json"), (json.dumps(listing, indent=2) + "\n").encode())

    for name, rgb in STATIC_STICKERS:
        folder = os.path.join(ROOT, "paster", name)
        image = png(128, rgb)
        write(os.path.join(folder, "icon.png"), png(48, rgb))
        write(os.path.join(folder, "image.webp"), image)
        write(os.path.join(folder, "bbcm"), hashlib.md5(image).hexdigest().encode())

    for name, rgb, frames in ANIMATED_STICKERS:
        folder = os.path.join(ROOT, "animatedPaster", name)
        write(os.path.join(folder, "icon.png"), png(48, rgb))
        config = {"name": name, "count": frames, "period": frames * 100, "width": 128, "height": 128,
                  "keyframe": 0, "frameArray": [{"picture": "frame%d" % i} for i in range(frames)]}
        text = (json.dumps(config, indent=2) + "\n").encode()
        write(os.path.join(folder, "config.json"), text)
        digest = hashlib.md5(text)
        for i in range(frames):
            image = png(128, rgb, 0.25 + 0.1 * i)
            write(os.path.join(folder, "frame%d.png" % i), image)
            digest.update(image)
        write(os.path.join(folder, "bbcm"), digest.hexdigest().encode())


if __name__ == "__main__":
    main()
