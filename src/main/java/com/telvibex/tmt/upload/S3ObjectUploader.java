/*
 * Uploads data to Amazon S3 through a caller-supplied AmazonS3Client: a string's bytes, a user
 * image, a cover, a video, a video and cover as two objects, or one object that packs the video
 * and cover behind two length headers. Each static method builds the object key by joining dir and
 * a name with "/", opens a stream, sets the content length so the client knows the size before
 * sending, calls putObject and closes its streams in finally. The methods share no state. Failures
 * are logged; every method but the string upload then returns null.
 */
package com.telvibex.tmt.upload;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.telvibex.tmt.utils.FileUtils;
import com.bravetra.fine.utils.klog.KLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class S3ObjectUploader {

	/**
	 * 在bucket中通过bytes数据创建一个保存数据的S3对象
	 * 
	 * @param s3Client
	 *            S3客户端
	 * @param objectName
	 *            bucket中文件名
	 * @param data
	 *            需要保存的数据
	 */
	public static void createObjectForBucket(AmazonS3Client s3Client, String bucketName, String objectName, String data) {
		try {
			// getBytes() uses the platform default charset and is called again for the length, so
			// both encodings agree. A null data throws inside the try and is only logged; the
			// caller cannot tell that it failed.
			InputStream is = new ByteArrayInputStream(data.getBytes());
			ObjectMetadata meta = new ObjectMetadata();
			meta.setContentLength(data.getBytes().length);
			s3Client.putObject(bucketName, objectName, is, meta);
		} catch (Exception exception) {
			KLog.e("zhangsan", "创建S3对象" + bucketName + "/" + objectName + "操作失败", exception);
		}
	}

	/**
	 * 在bucket中通过文件数据创建一个保存图片的S3对象
	 * 
	 * @param s3Client
	 *            S3客户端
	 * @param bucketName
	 *            bucket名称
	 * @param sourceFile
	 *            图片文件对象
	 * @param dir
	 *            文件所在路径
	 * @return 生成文件名
	 */
	public static String createUserFileObjectForBucket(AmazonS3Client s3Client, String userID, String bucketName, File sourceFile, String dir) {
		// Only this bare name is returned, not the key. For example, userID "42" and dir "avatars"
		// give the key "avatars/42/42.jpg" and return "42.jpg". The ".jpg" suffix is fixed
		// whatever the source file holds.
		String fileName = userID + ".jpg";
		// 用户个人文件存储 部署到S3 文件路径 需要加个用户id
		String objectName = dir + "/" + userID + "/" + fileName;
		InputStream input = null;
		try {
			// A missing or unreadable file throws here, before any upload, and ends in the catch
			// below.
			input = new FileInputStream(sourceFile);
			ObjectMetadata meta = new ObjectMetadata();
			meta.setContentLength(sourceFile.length());
			s3Client.putObject(bucketName, objectName, input, meta);
		} catch (Exception exception) {
			KLog.e("zhangsan", "createFileObjectForBucket（） 创建S3对象" + bucketName + "/" + objectName + "操作失败", exception);
			// The finally block still runs after this return, so the stream opened above is
			// closed.
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return fileName;
	}

	/**
	 * 在S3中创建封面图片
	 * 
	 * @return 封面对象名，失败返回null
	 */
	public static String createCoverFileObjectForBucket(AmazonS3Client s3Client, String bucketName, String dir, File coverFile, String coverName) {
		// Unlike the user upload, the full key is returned here.
		String coverObjectName = dir + "/" + coverName;
		InputStream coverInput = null;
		try {
			coverInput = new FileInputStream(coverFile);
			ObjectMetadata coverMeta = new ObjectMetadata();
			coverMeta.setContentLength(coverFile.length());
			s3Client.putObject(bucketName, coverObjectName, coverInput, coverMeta);
		} catch (Exception exception) {
			KLog.e("zhangsan", "createFileObjectForBucket（） 创建S3对象" + bucketName + "/" + coverObjectName + "操作失败", exception);
			return null;
		} finally {
			FileUtils.closeStream(coverInput);
		}
		return coverObjectName;
	}

	/**
	 * 在S3中创建视频文件
	 * 
	 * @return 视频对象名，失败返回null
	 */
	public static String createVideoFileObjectForBucket(AmazonS3Client s3Client, String bucketName, String dir, File videoFile, String videoName) {
		String videoObjectName = dir + "/" + videoName;
		InputStream videoInput = null;
		try {
			videoInput = new FileInputStream(videoFile);
			ObjectMetadata videoMeta = new ObjectMetadata();
			videoMeta.setContentLength(videoFile.length());
			s3Client.putObject(bucketName, videoObjectName, videoInput, videoMeta);
		} catch (Exception exception) {
			KLog.e("zhangsan", "createFileObjectForBucket（） 创建S3对象" + bucketName + "/" + videoObjectName + "操作失败", exception);
			return null;
		} finally {
			FileUtils.closeStream(videoInput);
		}
		return videoObjectName;
	}

	/**
	 * 创建视频和封面在一起的复合文件，对象名为 dir/bbc
	 * 内容依次为：视频长度(8字节)、封面长度(8字节)、视频数据、封面数据
	 */
	public static String createVideoCoverFileObjectForBucket(AmazonS3Client s3Client, String bucketName, String dir, File videoFile, File coverFile,
			String videoName, String coverName) {
		// The key ends in the fixed name "bbc", so a second call with the same dir writes over the
		// first object.
		String objectName = dir + "/bbc";
		InputStream videoInput = null;
		InputStream coverInput = null;
		ByteArrayInputStream bais = null;
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		try {
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			// 保存视频长度
			dos.writeLong(videoFile.length());
			// 保存封面长度
			dos.writeLong(coverFile.length());
			// 保存视频
			byte[] b = new byte[8192];
			videoInput = new FileInputStream(videoFile);
			// Both files are copied in 8192-byte chunks into memory. The header lengths come from
			// File.length(), so they match only if the files do not change while they are read.
			for (int len; (len = videoInput.read(b, 0, 8192)) != -1;) {
				dos.write(b, 0, len);
			}
			// 保存封面
			coverInput = new FileInputStream(coverFile);
			for (int len; (len = coverInput.read(b, 0, 8192)) != -1;) {
				dos.write(b, 0, len);
			}
			baos.flush();
			// toByteArray returns a copy, so the whole payload is briefly held twice in memory.
			byte[] data = baos.toByteArray();
			bais = new ByteArrayInputStream(data);

			ObjectMetadata videoCoverMeta = new ObjectMetadata();
			videoCoverMeta.setContentLength(data.length);
			s3Client.putObject(bucketName, objectName, bais, videoCoverMeta);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		} catch (Exception exception) {
			KLog.e("zhangsan", "createFileObjectForBucket（） 创建S3对象" + bucketName + "/" + objectName + "操作失败", exception);
			return null;
		} finally {
			FileUtils.closeStream(videoInput);
			FileUtils.closeStream(coverInput);
			FileUtils.closeStream(bais);
			FileUtils.closeStream(baos);
			FileUtils.closeStream(dos);
		}
		return objectName;
	}

	/**
	 * 在bucket中通过文件数据创建保存视频和封面图片的S3对象
	 * 
	 * @param s3Client
	 *            S3客户端
	 * @param bucketName
	 *            bucket名称
	 * @param dir
	 *            文件所在路径
	 * @param videoFile
	 *            视频文件对象
	 * @param coverFile
	 *            视频封面图片文件对象
	 * @param videoName
	 *            视频文件名
	 * @param coverName
	 *            封面文件名
	 * @return 视频和封面的对象名
	 */
	public static String[] createVideoFileObjectForBucket(AmazonS3Client s3Client, String bucketName, String dir, File videoFile, File coverFile,
			String videoName, String coverName) {
		String videoObjectName = dir + "/" + videoName;
		String coverObjectName = dir + "/" + coverName;
		String[] fileNames = { videoObjectName, coverObjectName };
		InputStream videoInput = null;
		InputStream coverInput = null;
		try {
			videoInput = new FileInputStream(videoFile);
			ObjectMetadata videoMeta = new ObjectMetadata();
			videoMeta.setContentLength(videoFile.length());
			// The video is sent before the cover file is opened. If the cover step fails, the
			// video object stays in the bucket, null is still returned, and the log names only the
			// video key.
			s3Client.putObject(bucketName, videoObjectName, videoInput, videoMeta);
			coverInput = new FileInputStream(coverFile);
			ObjectMetadata coverMeta = new ObjectMetadata();
			coverMeta.setContentLength(coverFile.length());
			s3Client.putObject(bucketName, coverObjectName, coverInput, coverMeta);
		} catch (Exception exception) {
			KLog.e("zhangsan", "createFileObjectForBucket（） 创建S3对象" + bucketName + "/" + videoObjectName + "操作失败", exception);
			return null;
		} finally {
			FileUtils.closeStream(videoInput);
			FileUtils.closeStream(coverInput);
		}
		// Index 0 holds the video key and index 1 holds the cover key.
		return fileNames;
	}

}
