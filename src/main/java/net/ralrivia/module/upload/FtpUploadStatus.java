/*
 * Only the two success values make upload post UPLOAD_COMPLETE; Upload_Stopped posts nothing, and
 * the rest post FTP_ERROR.
 */
package net.ralrivia.module.upload;

/** The outcomes of ContinueFTP.upload. */
public enum FtpUploadStatus {
	Create_Directory_Fail,
	Remote_Bigger_Local,
	Upload_New_File_Success,
	Upload_New_File_Failed,
	Upload_From_Break_Success,
	Upload_From_Break_Failed,
	Upload_Stopped
}
