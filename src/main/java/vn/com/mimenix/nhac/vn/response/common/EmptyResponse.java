package vn.com.mimenix.nhac.vn.response.common;

import vn.com.mimenix.projectbase.network.api.BaseResponse;

public class EmptyResponse extends BaseResponse {
    // Dùng cho các api chỉ trả về các trường chuẩn của BaseResponse, không có dữ liệu riêng
}
