/*
 * Builds one request per server endpoint and adds it to the queue from SingleRequestQueue, so each
 * call returns at once and the result arrives later through the given listener. Each URL is the
 * domain constant plus an endpoint name. GET calls join the PostParams into the URL with bindUrl
 * after a question mark. Login, child binding, password reset and avatar upload pass the params to
 * PostRequest instead. Endpoints that answer with an array use GetJSONArrayRequest and a
 * RespJSONArrayListener, and the rest use a RespListener. Some methods call start() after add and
 * others do not, and Volley dispatches requests only on a started queue.
 */
package com.alvatia.parmentclient.utils;

import android.net.Uri;

import com.alvatia.parmentclient.constant.Const;
import com.android.volley.RequestQueue;
import com.dorvelio.commonjar.activity.BaseActivity;
import com.dorvelio.commonjar.network.GetJSONArrayRequest;
import com.dorvelio.commonjar.network.GetRequest;
import com.dorvelio.commonjar.network.PostParams;
import com.dorvelio.commonjar.network.PostRequest;
import com.dorvelio.commonjar.network.RespJSONArrayListener;
import com.dorvelio.commonjar.network.RespListener;
import com.dorvelio.commonjar.network.SingleRequestQueue;
import com.dorvelio.commonjar.utils.SpUtil;

/**
 * 数据处理
 *
 */
public class HttpUtils {
	
	/**
	 * Endpoint names are appended with no separator, so this value must supply any trailing slash.
	 * Every method here builds on it except test.
	 */
	private final static String url=Const.DOMAIN;
	
	/**
	 * 登录
	 * @param context
	 * @param post
	 * @param listener
	 */
	public static void login(BaseActivity context,PostParams post,RespListener listener){
		RequestQueue queue = SingleRequestQueue.getRequestQueue(context);
		// Unlike the GET methods, the params are handed to PostRequest rather than joined into the
		// URL.
		PostRequest request = new PostRequest(context, post, url+"parent_api_login.do", listener);
		queue.add(request);
	}
	
	/**
	 * 第三方权限验证
	 * @param context
	 * @param post
	 * @param listener
	 */
	public static void thirdLogin(BaseActivity context,PostParams post,RespListener listener){
		RequestQueue queue = SingleRequestQueue.getRequestQueue(context);
		// The params become the query string after the question mark, so every field in post is
		// visible in the request URL.
		GetRequest request = new GetRequest(context, url+"api_third_login.do?"+post.bindUrl() , listener);
		queue.add(request);
		// start() ensures the queue is dispatching. On an already running Volley queue it stops
		// and recreates the dispatcher threads.
		queue.start();
	}
	
	/**
	 *注册
	 * @param context
	 * @param post
	 * @param listener
	 */
	public static void register(BaseActivity context,PostParams post,RespListener listener){
		RequestQueue queue = SingleRequestQueue.getRequestQueue(context);
		// Registration puts its params in the URL and only adds the request without starting the
		// queue, so the request goes out only once the queue is running.
		GetRequest request = new GetRequest(context, url+"api_register.do?"+post.bindUrl() , listener);
		queue.add(request);
	}
	
	/**
	 * 绑定孩子
	 * @param context
	 * @param post
	 * @param listener
	 */
	public static void bind_Child_user(BaseActivity context,PostParams post,RespListener listener){
		RequestQueue queue = SingleRequestQueue.getRequestQueue(context);
		// Binding a child is sent as a POST with the params in the request, like login.
		PostRequest request = new PostRequest(context, post, url+"bind_Child_user.do", listener);
		queue.add(request);
	}
	
	/**
	 * 重置密码
	 * @param context
	 * @param post
	 * @param listener
	 */
	public static void resetPass(BaseActivity context,PostParams post,RespListener listener){
		RequestQueue queue = SingleRequestQueue.getRequestQueue(context);
		PostRequest request = new PostRequest(context, post, url+"api_reset_passwd.do", listener);
		queue.add(request);
	}
	
	/**
	 * 查询课程表状态
	 * @param context
	 * @param post
	 * @param listener
	 */
	public static void queryTableState(BaseActivity context,PostParams post,RespJSONArrayListener listener){
		RequestQueue queue = SingleRequestQueue.getRequestQueue(context);
		// The reply is parsed as a JSON array, which is why the array request type and an array
		// listener are needed.
		GetJSONArrayRequest request = new GetJSONArrayRequest(context, url+"list_student_table.do?"+post.bindUrl() , listener);
		queue.add(request);
		queue.start();
	}
	
	/**
	 * 修改课程表状态
	 * @param context
	 * @param post
	 * @param listener
	 */
	public static void updateTableState(BaseActivity context,PostParams post,RespListener listener){
		RequestQueue queue = SingleRequestQueue.getRequestQueue(context);
		// A state change is also a GET, so the server receives the new state only through query
		// parameters.
		GetRequest request = new GetRequest(context, url+"update_course_table_state.do?"+post.bindUrl() , listener);
		queue.add(request);
		queue.start();
	}
	/**
	 * 获取订单数据
	 * @param context
	 * @param post
	 * @param listener
	 */
	public static void queryOrderList(BaseActivity context,PostParams post,RespJSONArrayListener listener){
		RequestQueue queue = SingleRequestQueue.getRequestQueue(context);
		// Adds without starting, like queryLessons below, so it depends on the queue already
		// running.
		GetJSONArrayRequest request = new GetJSONArrayRequest(context, url+"query_student_order.do?"+post.bindUrl() , listener);
		queue.add(request);
	}
	
		/**
		 * 跟新课程表数据
		 * @param context
		 * @param post
		 * @param listener
		 */
		public static void queryLessons(BaseActivity context,PostParams post,RespJSONArrayListener listener){
			RequestQueue queue = SingleRequestQueue.getRequestQueue(context);
			GetJSONArrayRequest request = new GetJSONArrayRequest(context, url+"list_lesson.do?"+post.bindUrl() , listener);
			queue.add(request);
		}
		
		/**
		 * 查询课后作业
		 * @param context
		 * @param post
		 * @param listener
		 */
		public static void queryTask(BaseActivity context,PostParams post,RespJSONArrayListener listener){
			RequestQueue queue = SingleRequestQueue.getRequestQueue(context);
			GetJSONArrayRequest request = new GetJSONArrayRequest(context, url+"list_task_by_student.do?"+post.bindUrl() , listener);
			queue.add(request);
			queue.start();
		}
	
		/**
		 * 获取个人数据
		 * @param context
		 * @param post
		 * @param listener
		 */
		public static void getUserData(BaseActivity context,PostParams post,RespListener listener){
			RequestQueue queue = SingleRequestQueue.getRequestQueue(context);
			// The child profile and the parent profile below use separate endpoints but are called
			// the same way.
			GetRequest request = new GetRequest(context, url+"api_get_child_user.do?"+post.bindUrl() , listener);
			queue.add(request);
			queue.start();
		}
		
		/**
		 * 获取家长数据
		 * @param context
		 * @param post
		 * @param listener
		 */
		public static void getParmentData(BaseActivity context,PostParams post,RespListener listener){
			RequestQueue queue = SingleRequestQueue.getRequestQueue(context);
			GetRequest request = new GetRequest(context, url+"api_get_user.do?"+post.bindUrl() , listener);
			queue.add(request);
			queue.start();
		}
		
		/**
		 * 获取孩子课程表老师
		 * @param context
		 * @param listener
		 */
		public static void listTeacherByStudentId(BaseActivity context,RespJSONArrayListener listener){
			RequestQueue queue = SingleRequestQueue.getRequestQueue(context);
			// The student id is not a parameter. It is read from the parment_client_sp preferences
			// under child_client_uid, so it must be stored there before this call, and it is
			// placed into the URL as stored.
			SpUtil sp = new SpUtil(context, "parment_client_sp");
			GetJSONArrayRequest request = new GetJSONArrayRequest(context, url+"listTeacherByStudentId.do?studentId="+sp.getStringValue("child_client_uid") ,listener);
			queue.add(request);
			queue.start();
		}
		
		/**
		 * 上传头像
		 * @param context
		 * @param post  封装上传数据
		 * @param listener
		 */
		public static void uploadAvatar(BaseActivity context,PostParams post,RespListener listener){
			RequestQueue queue = SingleRequestQueue.getRequestQueue(context);
			SpUtil sp = new SpUtil(context, "parment_client_sp");
			// Mixes both styles: the uid from preference key parment_client_uid goes into the
			// query string, and the upload data travels in the POST params.
			PostRequest request = new PostRequest(context,post ,url+"upload_portrait.do?uid="+sp.getStringValue("parment_client_uid"), listener);
			queue.add(request);
		}
		
		/**
		 * 更新个人信息
		 * @param context
		 * @param post
		 * @param listener
		 */
		public static void setUserData(BaseActivity context,PostParams post,RespListener listener){
			RequestQueue queue = SingleRequestQueue.getRequestQueue(context);
			// Profile changes go out as URL parameters, so every field in post becomes part of the
			// GET query string.
			GetRequest request = new GetRequest(context, url+"api_update_user.do?"+post.bindUrl() , listener);
			queue.add(request);
			queue.start();
		}
		
		/**
		 * 查询年级任务科目
		 * @param context
		 * @param listener
		 */
		public static void querySubjectTask(BaseActivity context,RespJSONArrayListener listener){
			RequestQueue queue = SingleRequestQueue.getRequestQueue(context);
			// Takes no caller params, and the fixed query string is sent as written.
			GetJSONArrayRequest request = new GetJSONArrayRequest(context, url+"list_subject_task.do?a=1" , listener);
			queue.add(request);
			queue.start();
		}
		
		/**
		 * 查询年级列表数据接口
		 * @param context
		 * @param post
		 * @param listener
		 */
		public static void queryGradeTask(BaseActivity context,PostParams post,RespJSONArrayListener listener){
			RequestQueue queue = SingleRequestQueue.getRequestQueue(context);
			GetJSONArrayRequest request = new GetJSONArrayRequest(context, url+"list_grade_task.do?"+post.bindUrl() , listener);
			queue.add(request);
			queue.start();
		}
		
		
		/**
		 * 查询版本列表接口
		 * @param context
		 * @param post
		 * @param listener
		 */
		public static void queryEditionTask(BaseActivity context,PostParams post,RespJSONArrayListener listener){
			RequestQueue queue = SingleRequestQueue.getRequestQueue(context);
			GetJSONArrayRequest request = new GetJSONArrayRequest(context, url+"list_edition_task.do?"+post.bindUrl() , listener);
			queue.add(request);
			queue.start();
		}
		/**
		 * 查询课程章节
		 * @param context
		 * @param post
		 * @param listener
		 */
		public static void queryKonwleceChapter(BaseActivity context,PostParams post,RespJSONArrayListener listener){
			RequestQueue queue = SingleRequestQueue.getRequestQueue(context);
			GetJSONArrayRequest request = new GetJSONArrayRequest(context, url+"list_konwlege_chapter.do?"+post.bindUrl() , listener);
			queue.add(request);
			queue.start();
		}
		
		/**
		 * 测试更新个人信息
		 * @param context
		 * @param listener
		 */
		public static void test(BaseActivity context,RespListener listener){
			RequestQueue queue = SingleRequestQueue.getRequestQueue(context);
			// The local url shadows the class field and builds from Const.SERVER with a fixed path
			// and fixed field values. Only the nickname is passed through Uri.encode, because it
			// contains non-ASCII text.
			String url=Const.SERVER + "ssmapi1023/api_update_user.do?qqNumber=10001&birthday=1999-9-19&gender=1&uid=53&nickName="+Uri.encode("测试用户")+"&email=user@mail.example";
			GetRequest request = new GetRequest(context, url , listener);
			queue.add(request);
			queue.start();
		}
		
		/**
		 * 查询服务器
		 * @param context
		 * @param listener
		 */
		public static void queryBaogao(BaseActivity context,PostParams post,String query_url,RespListener listener){
			RequestQueue queue = SingleRequestQueue.getRequestQueue(context);
			// The caller supplies the endpoint name, which goes between the base and the question
			// mark. For example, query_url report.do gives the base, then report.do, then ? and
			// the bound params.
			GetRequest request = new GetRequest(context,url+query_url+"?"+post.bindUrl(), listener);
			queue.add(request);
			queue.start();
		}
		
		/**
		 * 根据订单id查询课程详情
		 * @param context
		 * @param post
		 * @param listener
		 */
		public static void queryCourseByOrderId(BaseActivity context,PostParams post,RespJSONArrayListener listener){
			RequestQueue queue = SingleRequestQueue.getRequestQueue(context);
			// Although it looks up a single order id, the reply is handled as a JSON array.
			GetJSONArrayRequest request = new GetJSONArrayRequest(context, url+"query_order_by_id.do?"+post.bindUrl() , listener);
			queue.add(request);
			queue.start();
		}
		
		/**
		 * 取消收藏
		 * @param context-post-listener
		 */
		public static void DeleteCollectionState(BaseActivity context,PostParams post,RespListener listener){
			RequestQueue queue = SingleRequestQueue.getRequestQueue(context);
			// Removing, adding and querying collections differ only in endpoint. All three send
			// the params as a query string and start the queue.
			GetRequest request = new GetRequest(context,url+"delete_collection.do?"+post.bindUrl(),listener);
			queue.add(request);
			queue.start();
		}
		
		/**
		 * 收藏
		 * @param context-post
		 * @param listener
		 */
		public static void SetCollectionState(BaseActivity context,PostParams post,RespListener listener){
			RequestQueue queue = SingleRequestQueue.getRequestQueue(context);
			GetRequest request = new GetRequest(context,url+"insert_collection.do?"+post.bindUrl(),listener);
			queue.add(request);
			queue.start();
		}
		
		/**
		 * 查询收藏
		 * @param context-post
		 * @param listener
		 */
		public static void GetCollectionState(BaseActivity context,PostParams post,RespListener listener){
			RequestQueue queue = SingleRequestQueue.getRequestQueue(context);
			// The collected-teacher lookup answers to a RespListener, not an array listener.
			GetRequest request = new GetRequest(context,url+"query_collected_teachers.do?"+post.bindUrl(),listener);
			queue.add(request);
			queue.start();
		}
}
