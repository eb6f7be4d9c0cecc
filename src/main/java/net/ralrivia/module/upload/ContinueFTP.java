/*
 * Uploads files over FTP with one Apache Commons Net FTPClient and resumes a file the server
 * already partly holds. The caller connects, calls upload for each file, then disconnects. upload
 * enters the target folders, sends 1024-byte blocks while posting percent messages, restores the
 * starting folder and posts one result message. stopUpload ends the transfer loop.
 */
package net.ralrivia.module.upload;

import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * FTP upload that goes on from where a partly sent file stopped. Tells the handler the percent
 * sent (what = 0..100), UploadManager.UPLOAD_COMPLETE when a file is on the server and
 * FileUploadActivity.FTP_ERROR when it could not be sent.
 */
public class ContinueFTP {
	private FTPClient ftpClient = new FTPClient();
	private Handler handler;
	/**
	 * Volatile so that a stop set on another thread is seen by the loop. Nothing here clears it,
	 * so after a stop every later upload on this instance returns Upload_Stopped.
	 */
	private volatile boolean stop;

	public ContinueFTP(Handler handler) {
		this.handler = handler;
	}

	public boolean connect(String host, int port, String user, String password) throws IOException {
		ftpClient.connect(host, port);
		// If the connect reply is not 2xx or the login is rejected, the client disconnects and
		// returns false.
		if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode()) && ftpClient.login(user, password)) {
			return true;
		}
		disconnect();
		return false;
	}

	public boolean isConnected() {
		return ftpClient.isConnected();
	}

	/** Sends local to remote ("folder/name"), creating the folder and resuming a partly sent file. */
	public FtpUploadStatus upload(String local, String remote) throws IOException {
		FtpUploadStatus status;
		String home = ftpClient.printWorkingDirectory();
		try {
			status = send(local, remote);
		} finally {
			// send changes the working folder, so the starting folder is restored here even when
			// send throws.
			ftpClient.changeWorkingDirectory(home);
		}
		if (status == FtpUploadStatus.Upload_New_File_Success || status == FtpUploadStatus.Upload_From_Break_Success) {
			handler.sendEmptyMessage(UploadManager.UPLOAD_COMPLETE);
		} else if (status != FtpUploadStatus.Upload_Stopped) {
			handler.sendEmptyMessage(FileUploadActivity.FTP_ERROR);
		}
		return status;
	}

	private FtpUploadStatus send(String local, String remote) throws IOException {
		if (stop) {
			return FtpUploadStatus.Upload_Stopped;
		}
		ftpClient.enterLocalPassiveMode();
		ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
		String name = remote;
		int slash = remote.lastIndexOf('/');
		if (slash >= 0) {
			// For "a/b/c.jpg" the client enters a, then b, creating each missing one, and stores
			// c.jpg. Empty parts, as in "a//b", are skipped.
			for (String dir : remote.substring(0, slash).split("/")) {
				if (dir.length() > 0 && !ftpClient.changeWorkingDirectory(dir)
						&& !(ftpClient.makeDirectory(dir) && ftpClient.changeWorkingDirectory(dir))) {
					return FtpUploadStatus.Create_Directory_Fail;
				}
			}
			name = remote.substring(slash + 1);
		}
		long localSize = new File(local).length();
		long remoteSize = 0;
		FTPFile[] files = ftpClient.listFiles(name);
		if (files.length == 1 && files[0].isFile()) {
			remoteSize = files[0].getSize();
			if (remoteSize > localSize) {
				return FtpUploadStatus.Remote_Bigger_Local;
			}
		}
		// A remote file no larger than the local one counts as a broken upload: reading starts at
		// its size and the stream appends.
		boolean resume = remoteSize > 0;
		RandomAccessFile raf = new RandomAccessFile(local, "r");
		OutputStream out = resume ? ftpClient.appendFileStream(name) : ftpClient.storeFileStream(name);
		if (out == null) {
			raf.close();
			return resume ? FtpUploadStatus.Upload_From_Break_Failed : FtpUploadStatus.Upload_New_File_Failed;
		}
		raf.seek(remoteSize);
		byte[] buf = new byte[1024];
		long sent = remoteSize;
		int percent = -1;
		int n;
		while (!stop && (n = raf.read(buf)) != -1) {
			out.write(buf, 0, n);
			sent += n;
			// A message is posted only when the whole percent changes. percent starts at -1, so
			// the first block always posts one. With 2048 local bytes and 1024 already remote,
			// only 100 is posted. An empty local file reads nothing, so there is no division by
			// zero.
			if (sent * 100 / localSize != percent) {
				percent = (int) (sent * 100 / localSize);
				handler.sendEmptyMessage(percent);
			}
		}
		out.close();
		raf.close();
		// Reads the server's closing reply for the stream transfer. It must come after the stream
		// is closed and before any further command on this client.
		boolean ok = ftpClient.completePendingCommand();
		if (stop) {
			return FtpUploadStatus.Upload_Stopped;
		}
		if (resume) {
			return ok ? FtpUploadStatus.Upload_From_Break_Success : FtpUploadStatus.Upload_From_Break_Failed;
		}
		return ok ? FtpUploadStatus.Upload_New_File_Success : FtpUploadStatus.Upload_New_File_Failed;
	}

	public void stopUpload() {
		stop = true;
	}

	public void disconnect() throws IOException {
		if (ftpClient.isConnected()) {
			ftpClient.disconnect();
		}
	}
}
