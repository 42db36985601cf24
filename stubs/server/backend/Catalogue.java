/*
 * Part of the local stand-in for the app's own backend (see BackendServer): the small catalogue
 * the server starts with (music categories, tracks with real generated audio, static and
 * animated sticker packages, one campaign tag and a notice about it, the red-packet switches),
 * and the generators of its media: PNG images, WAV tones and zip packages.
 */
package backend;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Catalogue {
    private Catalogue() {
    }

    static void fill(Api api) {
        api.sysConfig.put("red_packet", JSON.parseObject("{\"enabled\":\"1\"}"));
        api.sysConfig.put("red_packet_view", JSON.parseObject("{\"enabled\":\"1\",\"viewTotal\":15}"));

        Music m = api.music;
        long popular = m.addCategory("Popular").id;
        long dance = m.addCategory("Dance").id;
        m.addTrack("Morning Beat", "TMT Studio", wav(440, 3), png(64, 64, 0xffb347, 0xffcc33), true, popular);
        m.addTrack("Sunset Groove", "Bolly Keys", wav(523.25, 3), png(64, 64, 0xff5e62, 0xff9966), true, popular, dance);
        m.addTrack("Night Drive", "Metro Lane", wav(329.63, 4), png(64, 64, 0x2c3e50, 0x4ca1af), false, dance);

        m.addSticker("Star", Music.STICKER_STATIC, staticSticker(0xffd700), png(48, 48, 0xffd700, 0xffa500));
        m.addSticker("Heart", Music.STICKER_STATIC, staticSticker(0xff3366), png(48, 48, 0xff3366, 0xcc0033));
        m.addSticker("Sparkle", Music.STICKER_ANIMATED, animatedSticker("Sparkle", 3), png(48, 48, 0x99ccff, 0x3366ff));

        Content.Tag campaign = api.content.addCampaign("DanceChallenge", "Show your best moves to the hit of the week");
        api.social.addNotice("NOTIFY_ACTION", "Dance challenge", campaign.description, campaign.id, campaign.name,
                campaign.description, campaign.bigBannerPath);
    }

    /** A static sticker package: icon.png and image.webp (PNG data; decoders read it by content). */
    static byte[] staticSticker(int rgb) {
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("icon.png", png(48, 48, rgb, rgb));
        files.put("image.webp", png(128, 128, rgb, 0xffffff));
        return zip(files);
    }

    /** An animated sticker package: icon.png, config.json and frame0.png ... frame(n-1).png. */
    static byte[] animatedSticker(String name, int frames) {
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("icon.png", png(48, 48, 0x99ccff, 0x3366ff));
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < frames; i++) {
            files.put("frame" + i + ".png", png(128, 128, 0x3366ff + i * 0x202000, 0xffffff));
            list.append(i == 0 ? "" : ",").append("{\"picture\":\"frame").append(i).append("\"}");
        }
        String config = "{\"name\":\"" + name + "\",\"count\":" + frames + ",\"period\":" + (frames * 100)
                + ",\"width\":128,\"height\":128,\"keyframe\":0,\"frameArray\":[" + list + "]}";
        files.put("config.json", config.getBytes(StandardCharsets.UTF_8));
        return zip(files);
    }

    /** An RGB PNG with a vertical gradient from top to bottom. */
    static byte[] png(int width, int height, int top, int bottom) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                for (int shift = 16; shift >= 0; shift -= 8) {
                    int a = (top >> shift) & 0xff;
                    int b = (bottom >> shift) & 0xff;
                    raw.write(a + (b - a) * y / Math.max(1, height - 1));
                }
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(width).putInt(height);
        ihdr.put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(out);
            data.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(data, "IHDR", ihdr.array());
            chunk(data, "IDAT", idat.toByteArray());
            chunk(data, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    /** A mono 16-bit 8 kHz WAV of a sine tone, fading out. */
    static byte[] wav(double frequency, double seconds) {
        int rate = 8000;
        int samples = (int) (rate * seconds);
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2);
        b.put("WAVE".getBytes(StandardCharsets.US_ASCII)).put("fmt ".getBytes(StandardCharsets.US_ASCII));
        b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2);
        b.putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            double fade = 1.0 - (double) i / samples;
            b.putShort((short) (Math.sin(2 * Math.PI * frequency * i / rate) * 12000 * fade));
        }
        return b.array();
    }

    static byte[] zip(Map<String, byte[]> files) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> e : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
