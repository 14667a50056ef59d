package com.baidu.hi.file.config;

/**
 * 文件操作状态
 */
public  enum FileStatus {
	SUCCESS, /* 操作成功 */
	FAIL, /* 操作失败 */
	DEST_FILE_EXIST, /* 目标已存在 */
	SRC_FILE_NOT_EXIST, /* 源文件不存在 */
	/**
	 * Unlike SRC_FILE_NOT_EXIST, this value is not tied to the source side.
	 */
	FILE_NOT_EXIST,
	SPACE_NOT_ENOUGH, /* 存储空间不足 */
	SD_SPACE_NOT_ENOUGH, /* SD卡空间不足 */
	DD_SPACE_NOT_ENOUGH, /* 内置存储空间不足 */
	CREATE_DEST_DIRECTORY_FAIL, /* 创建目标目录失败 */
	CREATE_DEST_FILE_FAIL, /* 创建目标文件失败 */
	DELETE_SRC_FILE_FAIL, /* 删除源文件失败 */
	DELETE_SRC_DIRECTORY_FAIL;/* 删除源目录失败 */
};
