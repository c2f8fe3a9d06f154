package me.telranex.rpclient;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int black = 2131034145;

        public static int ic_launcher_background = 2131034166;

        public static int purple_200 = 2131034189;

        public static int purple_500 = 2131034190;

        public static int purple_700 = 2131034191;

        public static int teal_200 = 2131034204;

        public static int teal_700 = 2131034205;

        public static int white = 2131034210;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int app_logo = 2131165264;

        public static int ic_back = 2131165273;

        public static int ic_launcher_background = 2131165280;

        public static int ic_launcher_foreground = 2131165281;

        public static int ic_launcher_monochrome = 2131165282;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131492864;

        public static int ic_launcher_foreground = 2131492865;

        public static int ic_launcher_round = 2131492866;
    }

    public static final class plurals {
        private plurals() {
        }

        public static int delete_model_config_with_characters_message = 2131558400;

        public static int group_chat_member_count = 2131558401;

        public static int import_chat_message_count = 2131558402;
    }

    public static final class string {
        private string() {
        }

        public static int about = 2131623963;

        public static int about_app_summary = 2131623964;

        public static int about_copyright = 2131623965;

        public static int about_crafted_with_love = 2131623966;

        public static int about_desc = 2131623967;

        public static int active_entries_count = 2131623968;

        public static int add = 2131623969;

        public static int add_category = 2131623970;

        public static int add_first_provider = 2131623971;

        public static int add_keyword = 2131623972;

        public static int add_tag = 2131623973;

        public static int advanced_definition = 2131623974;

        public static int advanced_settings = 2131623975;

        public static int advanced_settings_desc = 2131623976;

        public static int all_characters = 2131623977;

        public static int all_models = 2131623978;

        public static int api_key = 2131623982;

        public static int api_key_editor_title = 2131623983;

        public static int api_key_required = 2131623984;

        public static int app_name = 2131623985;

        public static int associated_world_book = 2131623986;

        public static int auto = 2131623987;

        public static int auto_summarize = 2131623988;

        public static int auto_summarize_desc = 2131623989;

        public static int available = 2131623990;

        public static int available_models_found = 2131623991;

        public static int back = 2131623992;

        public static int base_url = 2131623993;

        public static int base_url_empty = 2131623994;

        public static int basic_info = 2131623995;

        public static int batch_import_character_reading_progress = 2131623996;

        public static int batch_import_character_result_message = 2131623997;

        public static int batch_import_character_result_title = 2131623998;

        public static int batch_import_character_saving_progress = 2131623999;

        public static int batch_low_world_book_budget_message = 2131624000;

        public static int bind_character = 2131624001;

        public static int bound_to_lorebook = 2131624002;

        public static int branch_create_failed = 2131624003;

        public static int branch_from_message = 2131624004;

        public static int branch_session_title = 2131624005;

        public static int cancel = 2131624013;

        public static int cancel_model_query = 2131624014;

        public static int cannot_regenerate_only_first_message = 2131624015;

        public static int card_v2_desc = 2131624016;

        public static int categories = 2131624017;

        public static int category_input_placeholder = 2131624018;

        public static int change_avatar = 2131624019;

        public static int character = 2131624020;

        public static int character_alternate_greeting_index = 2131624021;

        public static int character_alternate_greetings = 2131624022;

        public static int character_avatar_save_failed = 2131624023;

        public static int character_card_v2 = 2131624024;

        public static int character_cards_count = 2131624025;

        public static int character_cards_subtitle = 2131624026;

        public static int character_cards_title = 2131624027;

        public static int character_created = 2131624028;

        public static int character_creator = 2131624029;

        public static int character_creator_notes = 2131624030;

        public static int character_definition = 2131624031;

        public static int character_deleted = 2131624032;

        public static int character_description = 2131624033;

        public static int character_dialogue = 2131624034;

        public static int character_editor_empty = 2131624035;

        public static int character_editor_empty_desc = 2131624036;

        public static int character_editor_subtitle = 2131624037;

        public static int character_examples_of_dialogue = 2131624038;

        public static int character_first_message_index = 2131624039;

        public static int character_first_messages = 2131624040;

        public static int character_lore_bindable = 2131624041;

        public static int character_main_prompt_override = 2131624042;

        public static int character_manager = 2131624043;

        public static int character_model_config = 2131624044;

        public static int character_model_config_helper = 2131624045;

        public static int character_name_empty = 2131624046;

        public static int character_not_found = 2131624047;

        public static int character_note = 2131624048;

        public static int character_note_depth = 2131624049;

        public static int character_note_role = 2131624050;

        public static int character_personality = 2131624051;

        public static int character_post_history_instructions = 2131624052;

        public static int character_saved = 2131624053;

        public static int character_scenario = 2131624054;

        public static int character_tag_index = 2131624055;

        public static int character_tags = 2131624056;

        public static int character_version = 2131624057;

        public static int chat_deleted = 2131624058;

        public static int chat_export_in_progress = 2131624059;

        public static int chat_settings = 2131624060;

        public static int chat_settings_actions = 2131624061;

        public static int chat_title = 2131624062;

        public static int chip_count = 2131624063;

        public static int choose_character_avatar = 2131624064;

        public static int choose_model = 2131624065;

        public static int choose_user_avatar = 2131624066;

        public static int clear_logs = 2131624067;

        public static int clear_logs_confirm = 2131624068;

        public static int clear_search = 2131624069;

        public static int clear_user_avatar = 2131624070;

        public static int close = 2131624071;

        public static int collapse = 2131624074;

        public static int collapse_session_group = 2131624075;

        public static int confirm = 2131624076;

        public static int connected = 2131624077;

        public static int connected_streaming_enabled = 2131624078;

        public static int context = 2131624079;

        public static int context_trimming_alert = 2131624080;

        public static int context_trimming_alert_desc = 2131624081;

        public static int continue_generation_failed = 2131624082;

        public static int continue_latest_reply = 2131624083;

        public static int continue_latest_reply_desc = 2131624084;

        public static int conversation_summary_memory = 2131624085;

        public static int copied_to_clipboard = 2131624086;

        public static int copy = 2131624087;

        public static int copy_email_hint = 2131624088;

        public static int create = 2131624089;

        public static int create_character = 2131624090;

        public static int create_chat = 2131624091;

        public static int create_chat_subtitle = 2131624092;

        public static int create_chat_title = 2131624093;

        public static int create_model = 2131624094;

        public static int create_model_subtitle = 2131624095;

        public static int create_model_title = 2131624096;

        public static int create_world_book = 2131624097;

        public static int create_world_book_entry = 2131624098;

        public static int creator_notes = 2131624099;

        public static int credential_clear = 2131624100;

        public static int credential_clear_on_save = 2131624101;

        public static int credential_editor_privacy_note = 2131624102;

        public static int credential_keep_existing = 2131624103;

        public static int credential_not_set = 2131624104;

        public static int credential_replace = 2131624105;

        public static int credential_replace_on_save = 2131624106;

        public static int credential_set = 2131624107;

        public static int credential_undo_change = 2131624108;

        public static int current_summary = 2131624109;

        public static int custom_headers_editor_title = 2131624110;

        public static int custom_headers_json = 2131624111;

        public static int custom_headers_json_invalid = 2131624112;

        public static int custom_headers_preview = 2131624113;

        public static int data_management = 2131624114;

        public static int debug_mode = 2131624115;

        public static int debug_mode_desc = 2131624116;

        public static int decrease = 2131624117;

        public static int default_user_note = 2131624120;

        public static int delete = 2131624121;

        public static int delete_character_and_world_book = 2131624122;

        public static int delete_character_message = 2131624123;

        public static int delete_character_only = 2131624124;

        public static int delete_character_title = 2131624125;

        public static int delete_character_with_world_book_message = 2131624126;

        public static int delete_character_with_world_book_title = 2131624127;

        public static int delete_chat_desc = 2131624128;

        public static int delete_chat_message = 2131624129;

        public static int delete_chat_title = 2131624130;

        public static int delete_message_confirm = 2131624131;

        public static int delete_message_title = 2131624132;

        public static int delete_model_config = 2131624133;

        public static int delete_model_config_message = 2131624134;

        public static int delete_selected_items_failed = 2131624135;

        public static int delete_selected_items_message = 2131624136;

        public static int delete_selected_items_title = 2131624137;

        public static int delete_selected_sessions_message = 2131624138;

        public static int delete_selected_sessions_title = 2131624139;

        public static int delete_world_book_entry_message = 2131624140;

        public static int delete_world_book_entry_title = 2131624141;

        public static int delete_world_book_message = 2131624142;

        public static int delete_world_book_title = 2131624143;

        public static int deleting = 2131624144;

        public static int developer_contact = 2131624145;

        public static int disabled = 2131624146;

        public static int disabled_model_config_format = 2131624147;

        public static int discard_changes = 2131624148;

        public static int edit = 2131624150;

        public static int edit_category_title = 2131624151;

        public static int edit_character_title = 2131624152;

        public static int edit_keyword_title = 2131624153;

        public static int edit_model_subtitle = 2131624154;

        public static int edit_model_title = 2131624155;

        public static int edit_numeric_value_title = 2131624156;

        public static int edit_request_body_patch = 2131624157;

        public static int edit_tag_title = 2131624158;

        public static int edit_world_book = 2131624159;

        public static int edit_world_book_entry = 2131624160;

        public static int edit_world_book_title = 2131624161;

        public static int empty = 2131624162;

        public static int enabled = 2131624163;

        public static int enabled_desc = 2131624164;

        public static int enabled_entries_count = 2131624165;

        public static int enabled_world_book_entries = 2131624166;

        public static int entries = 2131624167;

        public static int entry_card_desc = 2131624168;

        public static int entry_case_sensitive = 2131624169;

        public static int entry_constant = 2131624170;

        public static int entry_constant_desc = 2131624171;

        public static int entry_content = 2131624172;

        public static int entry_cooldown = 2131624173;

        public static int entry_count = 2131624174;

        public static int entry_delay = 2131624175;

        public static int entry_delay_until_recursion = 2131624176;

        public static int entry_depth = 2131624177;

        public static int entry_disabled = 2131624178;

        public static int entry_disabled_desc = 2131624179;

        public static int entry_group_name = 2131624180;

        public static int entry_group_override = 2131624181;

        public static int entry_group_override_desc = 2131624182;

        public static int entry_group_weight = 2131624183;

        public static int entry_ignore_budget = 2131624184;

        public static int entry_inclusion_group = 2131624185;

        public static int entry_index = 2131624186;

        public static int entry_logic = 2131624187;

        public static int entry_match_character_note = 2131624188;

        public static int entry_match_creator_notes = 2131624189;

        public static int entry_match_description = 2131624190;

        public static int entry_match_persona_description = 2131624191;

        public static int entry_match_personality = 2131624192;

        public static int entry_match_scenario = 2131624193;

        public static int entry_matching_scope = 2131624194;

        public static int entry_matching_scope_desc = 2131624195;

        public static int entry_name = 2131624196;

        public static int entry_order = 2131624197;

        public static int entry_order_depth = 2131624198;

        public static int entry_outlet = 2131624199;

        public static int entry_position = 2131624200;

        public static int entry_prevent_recursion = 2131624201;

        public static int entry_probability = 2131624202;

        public static int entry_probability_helper = 2131624203;

        public static int entry_role = 2131624204;

        public static int entry_scan_depth = 2131624205;

        public static int entry_sticky = 2131624206;

        public static int entry_timing_recursion = 2131624207;

        public static int entry_use_group_scoring = 2131624208;

        public static int entry_use_group_scoring_desc = 2131624209;

        public static int entry_whole_words = 2131624210;

        public static int error = 2131624211;

        public static int expand = 2131624212;

        public static int expand_session_group = 2131624213;

        public static int export_character = 2131624214;

        public static int export_character_failed = 2131624215;

        public static int export_character_success = 2131624216;

        public static int export_chat = 2131624217;

        public static int export_chat_desc = 2131624218;

        public static int export_chat_failed = 2131624219;

        public static int export_chat_success = 2131624220;

        public static int export_world_book = 2131624221;

        public static int export_world_book_failed = 2131624222;

        public static int export_world_book_success = 2131624223;

        public static int exporting_chat = 2131624224;

        public static int extensions_json = 2131624225;

        public static int extensions_json_size = 2131624226;

        public static int favorite = 2131624227;

        public static int feedback_desc = 2131624228;

        public static int feedback_github_issues = 2131624229;

        public static int feedback_label = 2131624230;

        public static int filter_all = 2131624231;

        public static int filter_constant = 2131624232;

        public static int filter_disabled = 2131624233;

        public static int filter_enabled = 2131624234;

        public static int first_message_required = 2131624235;

        public static int first_messages = 2131624236;

        public static int follow_global_budget = 2131624237;

        public static int follow_global_model = 2131624238;

        public static int fullscreen_editor = 2131624239;

        public static int general_summary_memory = 2131624240;

        public static int generating = 2131624241;

        public static int generation_already_running = 2131624242;

        public static int generation_error_character_provider_unavailable = 2131624243;

        public static int generation_error_empty_response = 2131624244;

        public static int generation_error_forbidden = 2131624245;

        public static int generation_error_http = 2131624246;

        public static int generation_error_network = 2131624247;

        public static int generation_error_no_provider = 2131624248;

        public static int generation_error_prompt_budget = 2131624249;

        public static int generation_error_rate_limited = 2131624250;

        public static int generation_error_summary_provider_unavailable = 2131624251;

        public static int generation_error_unauthorized = 2131624252;

        public static int generation_failed = 2131624253;

        public static int generation_parameters = 2131624254;

        public static int generation_params = 2131624255;

        public static int generation_params_invalid = 2131624256;

        public static int github_repo_label = 2131624257;

        public static int go_to_model_manager = 2131624258;

        public static int go_to_model_settings = 2131624259;

        public static int group_chat = 2131624260;

        public static int group_chat_add_member = 2131624261;

        public static int group_chat_allow_consecutive = 2131624262;

        public static int group_chat_allow_consecutive_desc = 2131624263;

        public static int group_chat_author_note = 2131624264;

        public static int group_chat_auto_mode = 2131624265;

        public static int group_chat_basic_settings = 2131624266;

        public static int group_chat_build_cast = 2131624267;

        public static int group_chat_build_cast_desc = 2131624268;

        public static int group_chat_card_mode_join = 2131624269;

        public static int group_chat_card_mode_swap = 2131624270;

        public static int group_chat_cast_ready = 2131624271;

        public static int group_chat_character_cards = 2131624272;

        public static int group_chat_create_title = 2131624273;

        public static int group_chat_creating = 2131624274;

        public static int group_chat_custom_greeting = 2131624275;

        public static int group_chat_custom_greeting_placeholder = 2131624276;

        public static int group_chat_delete_content_description = 2131624277;

        public static int group_chat_delete_message = 2131624278;

        public static int group_chat_delete_title = 2131624279;

        public static int group_chat_greeting_character_has_none = 2131624280;

        public static int group_chat_greeting_choose_character = 2131624281;

        public static int group_chat_greeting_choose_message = 2131624282;

        public static int group_chat_greeting_custom = 2131624283;

        public static int group_chat_greeting_custom_desc = 2131624284;

        public static int group_chat_greeting_incomplete = 2131624285;

        public static int group_chat_greeting_manual = 2131624286;

        public static int group_chat_greeting_manual_desc = 2131624287;

        public static int group_chat_greeting_mode = 2131624288;

        public static int group_chat_greeting_none = 2131624289;

        public static int group_chat_greeting_none_desc = 2131624290;

        public static int group_chat_greeting_random = 2131624291;

        public static int group_chat_greeting_random_desc = 2131624292;

        public static int group_chat_greeting_select_members_first = 2131624293;

        public static int group_chat_home_desc = 2131624294;

        public static int group_chat_include_muted_cards = 2131624295;

        public static int group_chat_keep_one_active_member = 2131624296;

        public static int group_chat_loading_characters = 2131624297;

        public static int group_chat_members = 2131624298;

        public static int group_chat_message_actions = 2131624299;

        public static int group_chat_message_hint = 2131624300;

        public static int group_chat_no_matching_characters = 2131624301;

        public static int group_chat_no_world_books = 2131624302;

        public static int group_chat_not_found = 2131624303;

        public static int group_chat_prompt_overrides = 2131624304;

        public static int group_chat_prompt_overrides_desc = 2131624305;

        public static int group_chat_ready_to_begin = 2131624306;

        public static int group_chat_room_ready = 2131624307;

        public static int group_chat_room_ready_desc = 2131624308;

        public static int group_chat_scenario = 2131624309;

        public static int group_chat_search_characters = 2131624310;

        public static int group_chat_select_at_least_two = 2131624311;

        public static int group_chat_select_speaker = 2131624312;

        public static int group_chat_select_two_characters = 2131624313;

        public static int group_chat_settings = 2131624314;

        public static int group_chat_speaker_replying = 2131624315;

        public static int group_chat_strategy_list = 2131624316;

        public static int group_chat_strategy_list_desc = 2131624317;

        public static int group_chat_strategy_manual = 2131624318;

        public static int group_chat_strategy_manual_desc = 2131624319;

        public static int group_chat_strategy_natural = 2131624320;

        public static int group_chat_strategy_natural_desc = 2131624321;

        public static int group_chat_strategy_pooled = 2131624322;

        public static int group_chat_strategy_pooled_desc = 2131624323;

        public static int group_chat_title_label = 2131624324;

        public static int group_chat_title_placeholder = 2131624325;

        public static int group_chat_trim_other_speakers = 2131624326;

        public static int group_chat_turn_order = 2131624327;

        public static int group_chat_turn_strategy = 2131624328;

        public static int hide = 2131624329;

        public static int home = 2131624330;

        public static int home_content_filter_story = 2131624331;

        public static int home_session_filter_all = 2131624332;

        public static int home_session_filter_group = 2131624333;

        public static int home_session_filter_single = 2131624334;

        public static int image_crop_flip = 2131624335;

        public static int image_crop_helper = 2131624336;

        public static int image_crop_load_failed = 2131624337;

        public static int image_crop_rotate = 2131624338;

        public static int image_crop_save_failed = 2131624339;

        public static int image_crop_shape_circle = 2131624340;

        public static int image_crop_shape_squircle = 2131624341;

        public static int image_crop_title = 2131624342;

        public static int impersonate_user = 2131624343;

        public static int impersonate_user_desc = 2131624344;

        public static int impersonation_failed = 2131624345;

        public static int import_character = 2131624346;

        public static int import_character_failed = 2131624347;

        public static int import_character_success = 2131624348;

        public static int import_chat = 2131624349;

        public static int import_chat_desc = 2131624350;

        public static int import_chat_failed = 2131624351;

        public static int import_chat_source_character = 2131624352;

        public static int import_chat_success = 2131624353;

        public static int import_world_book = 2131624354;

        public static int import_world_book_failed = 2131624355;

        public static int import_world_book_success = 2131624356;

        public static int importing_chat = 2131624357;

        public static int increase = 2131624359;

        public static int indexed_label = 2131624361;

        public static int input_next_story = 2131624362;

        public static int invalid_session_id = 2131624363;

        public static int json_array_children = 2131624364;

        public static int json_empty_node = 2131624365;

        public static int json_empty_node_desc = 2131624366;

        public static int json_invalid_desc = 2131624367;

        public static int json_invalid_title = 2131624368;

        public static int json_object_children = 2131624369;

        public static int json_payload_unavailable = 2131624370;

        public static int json_scalar_value = 2131624371;

        public static int json_type_array = 2131624372;

        public static int json_type_boolean = 2131624373;

        public static int json_type_null = 2131624374;

        public static int json_type_number = 2131624375;

        public static int json_type_object = 2131624376;

        public static int json_type_string = 2131624377;

        public static int json_viewer = 2131624378;

        public static int json_viewer_subtitle = 2131624379;

        public static int keep_imported_budget = 2131624380;

        public static int keyword_input_placeholder = 2131624381;

        public static int loading = 2131624382;

        public static int logic_and_all = 2131624383;

        public static int logic_and_all_helper = 2131624384;

        public static int logic_and_any = 2131624385;

        public static int logic_and_any_helper = 2131624386;

        public static int logic_not_all = 2131624387;

        public static int logic_not_all_helper = 2131624388;

        public static int logic_not_any = 2131624389;

        public static int logic_not_any_helper = 2131624390;

        public static int lorebook_count = 2131624391;

        public static int low_embedded_world_book_budget_message = 2131624392;

        public static int low_world_book_budget_message = 2131624393;

        public static int low_world_book_budget_title = 2131624394;

        public static int manage = 2131624461;

        public static int manage_characters = 2131624462;

        public static int manage_world_books = 2131624463;

        public static int manual = 2131624464;

        public static int max_tokens = 2131624465;

        public static int max_tokens_must_be_less_than_context = 2131624466;

        public static int message = 2131624467;

        public static int message_count = 2131624468;

        public static int message_deleted = 2131624469;

        public static int messages_count = 2131624470;

        public static int model_config_delete_failed = 2131624471;

        public static int model_config_deleted = 2131624472;

        public static int model_context_tokens = 2131624473;

        public static int model_created = 2131624474;

        public static int model_list_subtitle = 2131624475;

        public static int model_list_title = 2131624476;

        public static int model_manual_input_hint = 2131624477;

        public static int model_max_output_tokens = 2131624478;

        public static int model_name = 2131624479;

        public static int model_name_empty = 2131624480;

        public static int model_name_required = 2131624481;

        public static int model_provider = 2131624482;

        public static int model_provider_title = 2131624483;

        public static int model_query_failed = 2131624484;

        public static int model_query_invalid_response = 2131624485;

        public static int model_query_unsupported = 2131624486;

        public static int model_saved = 2131624487;

        public static int model_test = 2131624488;

        public static int more = 2131624489;

        public static int move_down = 2131624490;

        public static int move_up = 2131624491;

        public static int mute = 2131624492;

        public static int name = 2131624493;

        public static int new_group_chat = 2131624495;

        public static int new_session = 2131624496;

        public static int new_session_desc = 2131624497;

        public static int no_available_models_returned = 2131624498;

        public static int no_character_cards = 2131624499;

        public static int no_character_cards_desc = 2131624500;

        public static int no_character_selected = 2131624501;

        public static int no_characters_for_chat = 2131624502;

        public static int no_characters_for_chat_import = 2131624503;

        public static int no_description = 2131624504;

        public static int no_enabled_llm_provider_configured = 2131624505;

        public static int no_enabled_model = 2131624506;

        public static int no_group_chats = 2131624507;

        public static int no_group_chats_desc = 2131624508;

        public static int no_keywords = 2131624509;

        public static int no_latest_assistant_reply_to_continue = 2131624510;

        public static int no_latest_assistant_reply_to_regenerate = 2131624511;

        public static int no_matching_characters = 2131624512;

        public static int no_matching_models = 2131624513;

        public static int no_messages_yet = 2131624514;

        public static int no_model_configured = 2131624515;

        public static int no_model_provider_banner = 2131624516;

        public static int no_model_provider_desc = 2131624517;

        public static int no_model_provider_title = 2131624518;

        public static int no_previous_summary = 2131624519;

        public static int no_providers_subtitle = 2131624520;

        public static int no_providers_title = 2131624521;

        public static int no_recent_chats = 2131624522;

        public static int no_recent_chats_desc = 2131624523;

        public static int no_recent_content = 2131624524;

        public static int no_recent_content_desc = 2131624525;

        public static int no_request_logs = 2131624526;

        public static int no_request_logs_desc = 2131624527;

        public static int no_summary_yet = 2131624528;

        public static int no_unsummarized_messages = 2131624529;

        public static int no_world_book_entries = 2131624530;

        public static int no_world_book_entries_desc = 2131624531;

        public static int no_world_book_entries_selectable = 2131624532;

        public static int no_world_book_search_results = 2131624533;

        public static int no_world_books = 2131624534;

        public static int no_world_books_desc = 2131624535;

        public static int none = 2131624536;

        public static int not_enabled = 2131624537;

        public static int only_latest_assistant_reply_regenerate = 2131624539;

        public static int open_source_license = 2131624540;

        public static int open_source_license_desc = 2131624541;

        public static int openrouter_allow_fallbacks = 2131624542;

        public static int openrouter_preferred_provider = 2131624543;

        public static int openrouter_provider_slug = 2131624544;

        public static int openrouter_session_affinity_note = 2131624545;

        public static int parameter_context_tokens_desc = 2131624546;

        public static int parameter_max_tokens_desc = 2131624547;

        public static int parameter_preset_balanced = 2131624548;

        public static int parameter_preset_creative = 2131624549;

        public static int parameter_preset_precise = 2131624550;

        public static int parameter_preset_topp_balanced = 2131624551;

        public static int parameter_preset_topp_focused = 2131624552;

        public static int parameter_preset_topp_full = 2131624553;

        public static int parameter_preset_topp_rich = 2131624554;

        public static int parameter_temp_max_label = 2131624555;

        public static int parameter_temp_min_label = 2131624556;

        public static int parameter_temperature_desc = 2131624557;

        public static int parameter_top_p_desc = 2131624558;

        public static int parameter_topp_max_label = 2131624559;

        public static int parameter_topp_min_label = 2131624560;

        public static int pause_auto_summary = 2131624561;

        public static int pause_auto_summary_desc = 2131624562;

        public static int pending_config = 2131624563;

        public static int position_after_char = 2131624564;

        public static int position_an_bottom = 2131624565;

        public static int position_an_top = 2131624566;

        public static int position_at_depth = 2131624567;

        public static int position_before_char = 2131624568;

        public static int position_example_bottom = 2131624569;

        public static int position_example_top = 2131624570;

        public static int position_outlet = 2131624571;

        public static int preset = 2131624572;

        public static int preset_custom = 2131624573;

        public static int primary_keywords = 2131624574;

        public static int priority = 2131624575;

        public static int prompt_and_memory_section = 2131624576;

        public static int prompt_auxiliary_desc = 2131624577;

        public static int prompt_auxiliary_title = 2131624578;

        public static int prompt_behavior_section = 2131624579;

        public static int prompt_continue_nudge_desc = 2131624580;

        public static int prompt_continue_nudge_title = 2131624581;

        public static int prompt_edit_hint = 2131624582;

        public static int prompt_editor_char_count = 2131624583;

        public static int prompt_editor_clear = 2131624584;

        public static int prompt_editor_label = 2131624585;

        public static int prompt_editor_macro_title = 2131624586;

        public static int prompt_editor_placeholder = 2131624587;

        public static int prompt_editor_restore_default = 2131624588;

        public static int prompt_empty_hint = 2131624589;

        public static int prompt_example_behavior_desc = 2131624590;

        public static int prompt_example_behavior_disabled = 2131624591;

        public static int prompt_example_behavior_normal = 2131624592;

        public static int prompt_example_behavior_pinned = 2131624593;

        public static int prompt_example_behavior_title = 2131624594;

        public static int prompt_format_section = 2131624595;

        public static int prompt_group_nudge_desc = 2131624596;

        public static int prompt_group_nudge_title = 2131624597;

        public static int prompt_group_summarize_desc = 2131624598;

        public static int prompt_group_summarize_title = 2131624599;

        public static int prompt_impersonation_desc = 2131624600;

        public static int prompt_impersonation_title = 2131624601;

        public static int prompt_include_think_context_desc = 2131624602;

        public static int prompt_include_think_context_title = 2131624603;

        public static int prompt_inspector_final_messages = 2131624604;

        public static int prompt_inspector_item_tokens = 2131624605;

        public static int prompt_inspector_model = 2131624606;

        public static int prompt_inspector_omitted_detail = 2131624607;

        public static int prompt_inspector_omitted_title = 2131624608;

        public static int prompt_inspector_post_processing = 2131624609;

        public static int prompt_inspector_regex_errors = 2131624610;

        public static int prompt_inspector_regex_title = 2131624611;

        public static int prompt_inspector_subtitle = 2131624612;

        public static int prompt_inspector_title = 2131624613;

        public static int prompt_inspector_token_summary = 2131624614;

        public static int prompt_inspector_tokenizer = 2131624615;

        public static int prompt_inspector_unavailable = 2131624616;

        public static int prompt_main_desc = 2131624617;

        public static int prompt_main_title = 2131624618;

        public static int prompt_manager_section = 2131624619;

        public static int prompt_new_chat_desc = 2131624620;

        public static int prompt_new_chat_title = 2131624621;

        public static int prompt_new_example_chat_desc = 2131624622;

        public static int prompt_new_example_chat_title = 2131624623;

        public static int prompt_new_group_chat_desc = 2131624624;

        public static int prompt_new_group_chat_title = 2131624625;

        public static int prompt_omission_context_budget = 2131624626;

        public static int prompt_omission_world_info_budget = 2131624627;

        public static int prompt_personality_format_desc = 2131624628;

        public static int prompt_personality_format_title = 2131624629;

        public static int prompt_post_history_desc = 2131624630;

        public static int prompt_post_history_title = 2131624631;

        public static int prompt_post_processing_desc = 2131624632;

        public static int prompt_post_processing_merge = 2131624633;

        public static int prompt_post_processing_merge_desc = 2131624634;

        public static int prompt_post_processing_none = 2131624635;

        public static int prompt_post_processing_none_desc = 2131624636;

        public static int prompt_post_processing_provider_title = 2131624637;

        public static int prompt_post_processing_semi_strict = 2131624638;

        public static int prompt_post_processing_semi_strict_desc = 2131624639;

        public static int prompt_post_processing_single_user = 2131624640;

        public static int prompt_post_processing_single_user_desc = 2131624641;

        public static int prompt_post_processing_strict = 2131624642;

        public static int prompt_post_processing_strict_desc = 2131624643;

        public static int prompt_preset_entry_subtitle = 2131624644;

        public static int prompt_preset_section = 2131624645;

        public static int prompt_preset_subtitle = 2131624646;

        public static int prompt_preset_title = 2131624647;

        public static int prompt_replace_empty_message_desc = 2131624648;

        public static int prompt_replace_empty_message_title = 2131624649;

        public static int prompt_scenario_format_desc = 2131624650;

        public static int prompt_scenario_format_title = 2131624651;

        public static int prompt_source_auxiliary = 2131624652;

        public static int prompt_source_character_card = 2131624653;

        public static int prompt_source_character_description = 2131624654;

        public static int prompt_source_character_note = 2131624655;

        public static int prompt_source_character_personality = 2131624656;

        public static int prompt_source_character_reply_nudge = 2131624657;

        public static int prompt_source_continue = 2131624658;

        public static int prompt_source_examples = 2131624659;

        public static int prompt_source_group_identity = 2131624660;

        public static int prompt_source_group_nudge = 2131624661;

        public static int prompt_source_history = 2131624662;

        public static int prompt_source_impersonation = 2131624663;

        public static int prompt_source_main = 2131624664;

        public static int prompt_source_new_chat = 2131624665;

        public static int prompt_source_other = 2131624666;

        public static int prompt_source_post_history = 2131624667;

        public static int prompt_source_post_processing = 2131624668;

        public static int prompt_source_scenario = 2131624669;

        public static int prompt_source_story_author_note = 2131624670;

        public static int prompt_source_story_character = 2131624671;

        public static int prompt_source_story_continuation_guidance = 2131624672;

        public static int prompt_source_story_document = 2131624673;

        public static int prompt_source_story_main = 2131624674;

        public static int prompt_source_story_memory = 2131624675;

        public static int prompt_source_story_summary = 2131624676;

        public static int prompt_source_story_task = 2131624677;

        public static int prompt_source_summary = 2131624678;

        public static int prompt_source_user_note = 2131624679;

        public static int prompt_source_user_persona = 2131624680;

        public static int prompt_source_world_info = 2131624681;

        public static int prompt_story_continuation_guidance_desc = 2131624682;

        public static int prompt_story_continuation_guidance_title = 2131624683;

        public static int prompt_story_continue_desc = 2131624684;

        public static int prompt_story_continue_title = 2131624685;

        public static int prompt_story_main_desc = 2131624686;

        public static int prompt_story_main_title = 2131624687;

        public static int prompt_story_memory_desc = 2131624688;

        public static int prompt_story_memory_title = 2131624689;

        public static int prompt_story_section = 2131624690;

        public static int prompt_story_summarize_desc = 2131624691;

        public static int prompt_story_summarize_title = 2131624692;

        public static int prompt_story_summary_desc = 2131624693;

        public static int prompt_story_summary_title = 2131624694;

        public static int prompt_summarize_desc = 2131624695;

        public static int prompt_summarize_title = 2131624696;

        public static int prompt_summary_section = 2131624697;

        public static int prompt_tokenizer_conservative = 2131624698;

        public static int prompt_tokenizer_estimated = 2131624699;

        public static int prompt_tokenizer_model_aware = 2131624700;

        public static int prompt_tokenizer_reserve = 2131624701;

        public static int prompt_trimmed_warning = 2131624702;

        public static int prompt_unknown_model = 2131624703;

        public static int prompt_user_persona_format_desc = 2131624704;

        public static int prompt_user_persona_format_title = 2131624705;

        public static int prompt_utility_section = 2131624706;

        public static int prompt_world_info_format_desc = 2131624707;

        public static int prompt_world_info_format_title = 2131624708;

        public static int protocol = 2131624709;

        public static int provider_send_temperature = 2131624710;

        public static int provider_send_top_p = 2131624711;

        public static int provider_type = 2131624712;

        public static int query_models = 2131624713;

        public static int querying_models = 2131624714;

        public static int quick_presets = 2131624715;

        public static int quick_select = 2131624716;

        public static int rate_app = 2131624719;

        public static int rate_app_desc = 2131624720;

        public static int rate_card_action = 2131624721;

        public static int rate_card_desc = 2131624722;

        public static int rate_card_title = 2131624723;

        public static int rate_on_google_play = 2131624724;

        public static int reading_chat_file = 2131624725;

        public static int recent_chats = 2131624726;

        public static int recent_content = 2131624727;

        public static int recent_group_chats = 2131624728;

        public static int regenerate = 2131624729;

        public static int regenerate_failed = 2131624730;

        public static int regenerate_latest_reply = 2131624731;

        public static int regenerate_latest_reply_desc = 2131624732;

        public static int regex_authorization = 2131624733;

        public static int regex_authorization_desc = 2131624734;

        public static int regex_changed = 2131624735;

        public static int regex_delete_title = 2131624736;

        public static int regex_depth_invalid = 2131624737;

        public static int regex_editor_title = 2131624738;

        public static int regex_enabled = 2131624739;

        public static int regex_execution_invalid = 2131624740;

        public static int regex_execution_mode = 2131624741;

        public static int regex_export_failed = 2131624742;

        public static int regex_export_success = 2131624743;

        public static int regex_find_macro_mode = 2131624744;

        public static int regex_find_regex = 2131624745;

        public static int regex_find_required = 2131624746;

        public static int regex_import_failed = 2131624747;

        public static int regex_import_success = 2131624748;

        public static int regex_markdown_only = 2131624749;

        public static int regex_matched = 2131624750;

        public static int regex_max_depth = 2131624751;

        public static int regex_min_depth = 2131624752;

        public static int regex_name_required = 2131624753;

        public static int regex_no_scripts = 2131624754;

        public static int regex_pattern_invalid = 2131624755;

        public static int regex_persisted = 2131624756;

        public static int regex_placement_ai = 2131624757;

        public static int regex_placement_display = 2131624758;

        public static int regex_placement_reasoning = 2131624759;

        public static int regex_placement_required = 2131624760;

        public static int regex_placement_slash = 2131624761;

        public static int regex_placement_user = 2131624762;

        public static int regex_placement_world_info = 2131624763;

        public static int regex_placements = 2131624764;

        public static int regex_prompt_only = 2131624765;

        public static int regex_replace_string = 2131624766;

        public static int regex_run_on_edit = 2131624767;

        public static int regex_run_test = 2131624768;

        public static int regex_scope_character = 2131624769;

        public static int regex_scope_global = 2131624770;

        public static int regex_script_entry_subtitle = 2131624771;

        public static int regex_script_name = 2131624772;

        public static int regex_script_title = 2131624773;

        public static int regex_section_advanced = 2131624774;

        public static int regex_section_basic = 2131624775;

        public static int regex_section_expressions = 2131624776;

        public static int regex_section_switches = 2131624777;

        public static int regex_temporary = 2131624778;

        public static int regex_test_input = 2131624779;

        public static int regex_test_output = 2131624780;

        public static int regex_test_title = 2131624781;

        public static int regex_trim_strings = 2131624782;

        public static int regex_unnamed = 2131624783;

        public static int rename = 2131624784;

        public static int request_body_patch_description = 2131624785;

        public static int request_body_patch_editor_note = 2131624786;

        public static int request_body_patch_editor_title = 2131624787;

        public static int request_body_patch_invalid = 2131624788;

        public static int request_body_patch_json = 2131624789;

        public static int request_body_patch_preview = 2131624790;

        public static int request_body_patch_status_custom = 2131624791;

        public static int request_body_patch_status_default = 2131624792;

        public static int request_body_patch_title = 2131624793;

        public static int request_extensions = 2131624794;

        public static int request_json = 2131624795;

        public static int request_log_json = 2131624796;

        public static int request_logs = 2131624797;

        public static int request_logs_entry_subtitle = 2131624798;

        public static int request_logs_subtitle = 2131624799;

        public static int requesting_model = 2131624800;

        public static int reset = 2131624801;

        public static int reset_to_default = 2131624802;

        public static int response_json = 2131624803;

        public static int restore_previous_summary = 2131624804;

        public static int restore_previous_summary_desc = 2131624805;

        public static int retry = 2131624806;

        public static int role_assistant = 2131624807;

        public static int role_system = 2131624808;

        public static int role_user = 2131624809;

        public static int save = 2131624810;

        public static int saving = 2131624811;

        public static int search_characters = 2131624812;

        public static int search_entries_placeholder = 2131624813;

        public static int search_models = 2131624815;

        public static int search_placeholder = 2131624816;

        public static int search_world_books = 2131624817;

        public static int secondary_keywords = 2131624818;

        public static int section_about = 2131624819;

        public static int section_community = 2131624820;

        public static int select_import_character_title = 2131624821;

        public static int selected_count = 2131624823;

        public static int send = 2131624824;

        public static int send_and_stream_coming_soon = 2131624825;

        public static int send_short_message = 2131624826;

        public static int session = 2131624827;

        public static int session_group_count = 2131624828;

        public static int session_lore_note = 2131624829;

        public static int session_not_found = 2131624830;

        public static int session_world_book = 2131624831;

        public static int session_world_books = 2131624832;

        public static int sessions_count = 2131624833;

        public static int setting_page_title = 2131624834;

        public static int setting_subtitle = 2131624835;

        public static int settings = 2131624836;

        public static int show = 2131624837;

        public static int stop = 2131624843;

        public static int stop_generation_before_deleting = 2131624844;

        public static int stop_generation_before_deleting_message = 2131624845;

        public static int stop_generation_before_exporting = 2131624846;

        public static int stop_generation_before_summarizing = 2131624847;

        public static int stop_generation_coming_soon = 2131624848;

        public static int story_active_chapter = 2131624849;

        public static int story_add_chapter = 2131624850;

        public static int story_add_chapter_to_volume = 2131624851;

        public static int story_add_ungrouped_chapter_button = 2131624852;

        public static int story_add_volume = 2131624853;

        public static int story_author_note = 2131624854;

        public static int story_author_note_desc = 2131624855;

        public static int story_chapter_count = 2131624856;

        public static int story_character_always = 2131624857;

        public static int story_character_auto = 2131624858;

        public static int story_character_count = 2131624859;

        public static int story_character_primary = 2131624860;

        public static int story_character_references = 2131624861;

        public static int story_character_references_count = 2131624862;

        public static int story_character_references_desc = 2131624863;

        public static int story_context_settings = 2131624864;

        public static int story_continuation_guidance = 2131624865;

        public static int story_continuation_guidance_placeholder = 2131624866;

        public static int story_continue = 2131624867;

        public static int story_copy_draft = 2131624868;

        public static int story_create_story = 2131624869;

        public static int story_create_subtitle = 2131624870;

        public static int story_delete_chapter = 2131624871;

        public static int story_delete_chapter_message = 2131624872;

        public static int story_delete_failed = 2131624873;

        public static int story_delete_story = 2131624874;

        public static int story_delete_story_message = 2131624875;

        public static int story_delete_volume = 2131624876;

        public static int story_delete_volume_message = 2131624877;

        public static int story_discard = 2131624878;

        public static int story_draft_chapter = 2131624879;

        public static int story_draft_clip_label = 2131624880;

        public static int story_drag_handle = 2131624881;

        public static int story_editor_placeholder = 2131624882;

        public static int story_empty_document_preview = 2131624883;

        public static int story_empty_subtitle = 2131624884;

        public static int story_empty_title = 2131624885;

        public static int story_empty_volume = 2131624886;

        public static int story_empty_volume_guide = 2131624887;

        public static int story_export_archive = 2131624888;

        public static int story_export_failed = 2131624889;

        public static int story_export_markdown = 2131624890;

        public static int story_export_succeeded = 2131624891;

        public static int story_export_txt = 2131624892;

        public static int story_file_actions = 2131624893;

        public static int story_generated_text_clip_label = 2131624894;

        public static int story_generation_apply_failed = 2131624895;

        public static int story_generation_budget = 2131624896;

        public static int story_generation_conflict = 2131624897;

        public static int story_generation_elapsed_seconds = 2131624898;

        public static int story_generation_empty = 2131624899;

        public static int story_generation_failed = 2131624900;

        public static int story_generation_largest_characters = 2131624901;

        public static int story_generation_provider_failed = 2131624902;

        public static int story_generation_provider_failed_without_partial = 2131624903;

        public static int story_generation_slow_hint = 2131624904;

        public static int story_generation_status_applying = 2131624905;

        public static int story_generation_status_connected = 2131624906;

        public static int story_generation_status_preparing = 2131624907;

        public static int story_generation_status_reasoning = 2131624908;

        public static int story_generation_status_waiting = 2131624909;

        public static int story_generation_status_writing = 2131624910;

        public static int story_home_desc = 2131624911;

        public static int story_import_archive = 2131624912;

        public static int story_import_create = 2131624913;

        public static int story_import_failed = 2131624914;

        public static int story_import_preview = 2131624915;

        public static int story_import_summary = 2131624916;

        public static int story_import_text = 2131624917;

        public static int story_include_user_persona = 2131624918;

        public static int story_include_user_persona_desc = 2131624919;

        public static int story_insert_partial = 2131624920;

        public static int story_leave_with_unsaved_draft = 2131624921;

        public static int story_library = 2131624922;

        public static int story_library_subtitle = 2131624923;

        public static int story_library_title = 2131624924;

        public static int story_linked_lorebook = 2131624925;

        public static int story_loading_settings = 2131624926;

        public static int story_lorebook_desc = 2131624927;

        public static int story_lorebook_empty = 2131624928;

        public static int story_lorebook_entries_count = 2131624929;

        public static int story_memory = 2131624930;

        public static int story_memory_desc = 2131624931;

        public static int story_move_chapter = 2131624932;

        public static int story_my_stories = 2131624933;

        public static int story_no_characters = 2131624934;

        public static int story_no_ungrouped_chapters = 2131624935;

        public static int story_not_found = 2131624936;

        public static int story_open_outline = 2131624937;

        public static int story_outline = 2131624938;

        public static int story_outline_stats_summary = 2131624939;

        public static int story_redo = 2131624940;

        public static int story_reload_saved = 2131624941;

        public static int story_rename_story = 2131624942;

        public static int story_resolve_partial_before_leaving = 2131624943;

        public static int story_save_conflict_message = 2131624944;

        public static int story_save_conflict_short = 2131624945;

        public static int story_save_failed = 2131624946;

        public static int story_save_failed_message = 2131624947;

        public static int story_save_failed_short = 2131624948;

        public static int story_saved = 2131624949;

        public static int story_saving = 2131624950;

        public static int story_settings = 2131624951;

        public static int story_settings_load_failed = 2131624952;

        public static int story_settings_save_failed = 2131624953;

        public static int story_stop_generation = 2131624954;

        public static int story_structure_summary = 2131624955;

        public static int story_structure_title = 2131624956;

        public static int story_structure_update_failed = 2131624957;

        public static int story_summarize_now = 2131624958;

        public static int story_summarizing = 2131624959;

        public static int story_summary = 2131624960;

        public static int story_summary_conflict = 2131624961;

        public static int story_summary_desc = 2131624962;

        public static int story_summary_empty_document = 2131624963;

        public static int story_summary_failed = 2131624964;

        public static int story_summary_preview = 2131624965;

        public static int story_summary_updated = 2131624966;

        public static int story_title = 2131624967;

        public static int story_title_required = 2131624968;

        public static int story_undo = 2131624969;

        public static int story_ungrouped_chapters = 2131624970;

        public static int story_unsaved = 2131624971;

        public static int story_volume_stats = 2131624972;

        public static int streaming_off = 2131624973;

        public static int streaming_on = 2131624974;

        public static int streaming_response = 2131624975;

        public static int streaming_response_desc = 2131624976;

        public static int success = 2131624977;

        public static int summarize_now = 2131624978;

        public static int summarize_now_desc = 2131624979;

        public static int summary_failed = 2131624980;

        public static int summary_injection_depth = 2131624981;

        public static int summary_injection_position = 2131624982;

        public static int summary_injection_role = 2131624983;

        public static int summary_injection_template = 2131624984;

        public static int summary_injection_template_desc = 2131624985;

        public static int summary_max_messages_helper = 2131624986;

        public static int summary_max_messages_per_request = 2131624987;

        public static int summary_memory = 2131624988;

        public static int summary_model_config = 2131624989;

        public static int summary_model_config_helper = 2131624990;

        public static int summary_position_after_character = 2131624991;

        public static int summary_position_after_history = 2131624992;

        public static int summary_position_after_main = 2131624993;

        public static int summary_position_before_character = 2131624994;

        public static int summary_position_before_history = 2131624995;

        public static int summary_position_before_main = 2131624996;

        public static int summary_position_in_chat = 2131624997;

        public static int summary_position_none = 2131624998;

        public static int summary_response_tokens = 2131624999;

        public static int summary_restored = 2131625000;

        public static int summary_role_assistant = 2131625001;

        public static int summary_role_system = 2131625002;

        public static int summary_role_user = 2131625003;

        public static int summary_target_words = 2131625004;

        public static int summary_update_every_messages = 2131625005;

        public static int summary_updated = 2131625006;

        public static int system_and_data_section = 2131625008;

        public static int system_speaker = 2131625009;

        public static int tab_character_advanced = 2131625011;

        public static int tab_character_dialogue = 2131625012;

        public static int tab_character_profile = 2131625013;

        public static int tag_input_placeholder = 2131625014;

        public static int tap_avatar_to_choose = 2131625015;

        public static int tavern_fields = 2131625016;

        public static int tech_stack_label = 2131625017;

        public static int temperature = 2131625018;

        public static int test = 2131625020;

        public static int test_failed = 2131625021;

        public static int test_success = 2131625022;

        public static int testing = 2131625023;

        public static int thinking = 2131625024;

        public static int thought_process = 2131625025;

        public static int title = 2131625026;

        public static int token_estimate_reserve = 2131625027;

        public static int token_estimate_reserve_description = 2131625028;

        public static int token_estimate_reserve_invalid = 2131625029;

        public static int tokens = 2131625030;

        public static int top_p = 2131625033;

        public static int unbound_lorebook = 2131625034;

        public static int unknown_character = 2131625035;

        public static int unknown_lorebook = 2131625036;

        public static int unknown_version = 2131625037;

        public static int unknown_world_book = 2131625038;

        public static int unmute = 2131625039;

        public static int unnamed_entry = 2131625040;

        public static int unnamed_model_config = 2131625041;

        public static int unsaved_changes_message = 2131625042;

        public static int unsaved_changes_title = 2131625043;

        public static int untitled = 2131625044;

        public static int untitled_chat = 2131625045;

        public static int updating_summary = 2131625046;

        public static int user_avatar_save_failed = 2131625047;

        public static int user_display_name = 2131625048;

        public static int user_identity = 2131625049;

        public static int user_note = 2131625050;

        public static int user_persona_description = 2131625051;

        public static int using_character_default_or_empty = 2131625052;

        public static int view_json = 2131625053;

        public static int visit_repo = 2131625054;

        public static int wait_for_summary_before_exporting = 2131625055;

        public static int waiting_for_response = 2131625056;

        public static int world_book = 2131625057;

        public static int world_book_budget_fixed_tokens = 2131625058;

        public static int world_book_budget_follow_global = 2131625059;

        public static int world_book_budget_follow_global_helper = 2131625060;

        public static int world_book_budget_tokens_helper = 2131625061;

        public static int world_book_created = 2131625062;

        public static int world_book_deleted = 2131625063;

        public static int world_book_editor_subtitle = 2131625064;

        public static int world_book_entry_created = 2131625065;

        public static int world_book_entry_deleted = 2131625066;

        public static int world_book_entry_depth_invalid = 2131625067;

        public static int world_book_entry_editor_subtitle = 2131625068;

        public static int world_book_entry_order_invalid = 2131625069;

        public static int world_book_entry_saved = 2131625070;

        public static int world_book_entry_update_failed = 2131625071;

        public static int world_book_library = 2131625072;

        public static int world_book_manager = 2131625073;

        public static int world_book_name_empty = 2131625074;

        public static int world_book_saved = 2131625075;

        public static int world_book_subtitle = 2131625076;

        public static int world_book_title = 2131625077;

        public static int world_book_token_budget = 2131625078;

        public static int world_books_enabled = 2131625079;

        public static int world_info_budget_cap = 2131625080;

        public static int world_info_budget_cap_helper = 2131625081;

        public static int world_info_budget_description = 2131625082;

        public static int world_info_budget_overflow_warning = 2131625083;

        public static int world_info_budget_section = 2131625084;

        public static int world_info_context_percent = 2131625085;

        public static int world_info_context_percent_helper = 2131625086;

        public static int world_info_overflow_alert = 2131625087;

        public static int world_info_overflow_alert_desc = 2131625088;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_RPClient = 2131689742;
    }

    public static final class xml {
        private xml() {
        }

        public static int backup_rules = 2131820544;

        public static int data_extraction_rules = 2131820545;
    }
}
